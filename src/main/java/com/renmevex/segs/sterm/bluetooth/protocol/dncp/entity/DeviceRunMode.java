package com.renmevex.segs.sterm.bluetooth.protocol.dncp.entity;

/**
 * The mode an upgrade file is for, by the name the file gives it.
 */
public enum DeviceRunMode {
    APPLICATION("application"),
    UPDATER("updater");

    private final String name;

    DeviceRunMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
