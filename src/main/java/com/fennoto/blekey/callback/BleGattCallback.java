package com.fennoto.blekey.callback;

import android.bluetooth.BluetoothGatt;

import com.fennoto.blekey.data.BleDevice;
import com.fennoto.blekey.exception.BleException;

/**
 * Connection events of one device, on the main thread.
 */
public abstract class BleGattCallback {
    public abstract void onStartConnect();

    /** After the connect timed out or failed on every retry. */
    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    /** Connected and services discovered. */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
