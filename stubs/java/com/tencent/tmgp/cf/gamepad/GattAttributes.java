/*
 * Stand-in for the gamepad SDK's GATT attribute table: the pad's service and its handle
 * characteristic, which carries the input reports (notifications) and takes commands (writes).
 * Lower case, as UUID.toString() prints them.
 */
package com.tencent.tmgp.cf.gamepad;

public class GattAttributes {
    public static final String GAMESIR_BLE_SERVICE_UUID_STR = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR = "0000fff1-0000-1000-8000-00805f9b34fb";
}
