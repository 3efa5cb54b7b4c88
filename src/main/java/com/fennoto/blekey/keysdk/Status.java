/*
 * Operations KeySdk may be running; KeySdk switches on them to choose which callback gets a
 * timeout and when pollers stop.
 */
package com.fennoto.blekey.keysdk;

/**
 * @description: SDK当前操作状态
 */
public enum Status {
    NONE(0), CONNECTKEY(1), DISCONNECTKEY(2), SETKEYID(3), GETKEYID(4), SETTIME(5), GETLOCKID(6),SETLOCKPWD(7),EMPTYLOCKPWD1(8),EMPTYLOCKPWD2(9),
    EMPTYLOCKS(10),SETAUTHOR(11), HARTBEAT(12), EMPTYLOGS(13), READLOGS(14),
    TIMERANGE(15);

    private int value;
    Status(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
