/*
 * Stand-in for the gamepad SDK's BLE helper: one process-wide holder for the LE scan callback, so
 * that stopLeScan gets the very callback that startLeScan was given.
 */
package com.tencent.tmgp.cf.gamepad;

import android.bluetooth.BluetoothAdapter;

public class BLEHelper {
    private static final BLEHelper INSTANCE = new BLEHelper();

    public BluetoothAdapter.LeScanCallback m_LeScanCallback = null;

    public static BLEHelper getInstance() {
        return INSTANCE;
    }
}
