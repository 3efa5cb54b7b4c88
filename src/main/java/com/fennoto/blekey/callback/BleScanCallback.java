package com.fennoto.blekey.callback;

import com.fennoto.blekey.data.BleDevice;

import java.util.List;

/**
 * Scan events, on the main thread. onLeScan gets every advertisement the scan rule accepts;
 * onScanning gets each device once.
 */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
