/*
 * Stand-in for the gamepad SDK's BLE service, on the platform's Bluetooth classes. Bound by the
 * activity; connect opens a GATT connection to the pad, and connection changes and discovered
 * services are broadcast as com.example.bluetooth.le.ACTION_GATT_CONNECTED / _DISCONNECTED /
 * _SERVICES_DISCOVERED. Once the activity hands over the pad's handle characteristic (m_BleGC)
 * and calls ChangeToEncodeCharacteristic, its notifications are decoded (GamePad) and broadcast
 * as KEY_CODE_FROM_SERVICE_SDK with the report in the "report" extra, where InputInterceptor
 * picks them up. Alert writes the vibrate command.
 */
package com.tencent.tmgp.cf.gamepad;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_KEY_CODE = "KEY_CODE_FROM_SERVICE_SDK";
    public static final String EXTRA_REPORT = "report";

    /** The pad's handle characteristic, set by the activity after service discovery. */
    public BluetoothGattCharacteristic m_BleGC = null;

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String deviceAddress;
    private volatile boolean encoded = false;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered status " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onReport(characteristic, value);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onReport(characteristic, characteristic.getValue());
        }
    };

    private void onReport(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null || m_BleGC == null || !m_BleGC.getUuid().equals(characteristic.getUuid())) {
            return;
        }
        Intent intent = new Intent(ACTION_KEY_CODE);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_REPORT, GamePad.decode(value, encoded));
        sendBroadcast(intent);
    }

    private void broadcast(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /** Finds the Bluetooth adapter; false when the device has none. */
    public boolean init() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            return false;
        }
        bluetoothAdapter = manager.getAdapter();
        return bluetoothAdapter != null;
    }

    /** Connects to the pad at the given address, reusing the connection to the same pad. */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (address.equals(deviceAddress) && bluetoothGatt != null) {
            return bluetoothGatt.connect();
        }
        close();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        deviceAddress = address;
        return bluetoothGatt != null;
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    private void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        deviceAddress = null;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    /** Switches report decoding for encoded or plain reports and turns on the pad's notifications. */
    public void ChangeToEncodeCharacteristic(boolean encode) {
        encoded = encode;
        if (bluetoothGatt != null && m_BleGC != null) {
            bluetoothGatt.setCharacteristicNotification(m_BleGC, true);
        }
    }

    /** Makes the pad vibrate once. */
    public void Alert() {
        if (bluetoothGatt == null || m_BleGC == null) {
            return;
        }
        bluetoothGatt.writeCharacteristic(m_BleGC, new byte[] {GamePad.COMMAND_VIBRATE, 0x01},
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }
}
