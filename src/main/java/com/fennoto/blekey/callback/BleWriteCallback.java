package com.fennoto.blekey.callback;

import com.fennoto.blekey.exception.BleException;

/**
 * Result of a write, on the main thread. A write is sent in packets of 20 bytes; each written
 * packet is reported with its number (from 1) and the packet count.
 */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
