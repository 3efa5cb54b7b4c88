/*
 * Plain mutable holder: each field starts null and is filled through its setter without checks, so
 * a getter returns null for any part not yet set.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.entity;

/**
 * Header of an upgrade file: device type, run mode and version.
 */
public class UpgHeader {
    private String type;
    private DeviceRunMode mode;
    private String version;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DeviceRunMode getMode() {
        return mode;
    }

    public void setMode(DeviceRunMode mode) {
        this.mode = mode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
