package com.stag.bluetooth;

import android.bluetooth.BluetoothDevice;

/** Stand-in for the stag Bluetooth framework: scan results, reported on the main thread. */
public interface OnBluetoothScanListener {
    void onBluetoothScanFinish();
    void onBluetoothScanFindDevice(BluetoothDevice device, int rssi);
}
