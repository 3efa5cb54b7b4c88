package com.stag.bluetooth;

import android.bluetooth.BluetoothDevice;

/** Stand-in for the stag Bluetooth framework: link state, reported on the main thread. */
public interface OnBluetoothConnectStateChangeListener {
    /** succeed: the link can carry frames. */
    void onBluetoothConnect(BluetoothDevice device, boolean succeed);
    void onBluetoothDisconnect(BluetoothDevice device);
}
