package com.fennoto.blekey.callback;

import com.fennoto.blekey.exception.BleException;

/**
 * Notifications of one characteristic, on the main thread.
 */
public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
