package com.garteto.blefingerlib.bean;

import android.bluetooth.BluetoothDevice;

/** A device found by a scan, with its advertisement and signal strength. */
public class BleDevice {
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final int rssi;

    public BleDevice(BluetoothDevice device, byte[] scanRecord, int rssi) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
