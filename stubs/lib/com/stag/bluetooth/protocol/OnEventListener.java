package com.stag.bluetooth.protocol;

/** Stand-in for the stag Bluetooth framework (served by no registry): marker for a protocol's event listener. */
public interface OnEventListener {
}
