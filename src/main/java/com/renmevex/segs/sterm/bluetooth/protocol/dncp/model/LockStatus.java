package com.renmevex.segs.sterm.bluetooth.protocol.dncp.model;

/**
 * Registration state of a lock, byte 2 of its secure info.
 */
public enum LockStatus {
    EMPTY,
    DEPLORED,
    SERVING,
    UNKNOWN
}
