package com.stag.bluetooth.protocol;

/** Stand-in for the stag Bluetooth framework: what a parsed chunk turned out to be. */
public enum ResultType {
    /** No whole packet yet. */
    INCOMPLETE,
    /** A reply to the task in flight. */
    RESPOND,
    /** An event the device sent on its own. */
    ACTIVE
}
