/*
 * Mutable record of one lock's identity: a UUID plus type, model, serial number, and hardware and
 * software version strings. Each field is set and read through plain accessors with no validation
 * or defaults, so any field may be null until it is set.
 */
package com.renmevex.segs.sterm.entity;

import java.util.UUID;

/**
 * 锁基本信息
 */
public class LockInfo {

    /**
     * type : 蓝牙锁类型
     * uuid : uuid
     * model : 型号
     * sn : SN
     * hardwareVersion : 硬件版本
     * softwareVersion : 软件版本
     */

    private UUID uuid;
    private String type;
    private String model;
    private String sn;
    private String hardwareVersion;
    private String softwareVersion;


    /**
     * Builds a single line with the string fields in single quotes. Unset fields print as null, so
     * a partly filled object can still be logged.
     */
    @Override
    public String toString() {
        return "LockInfo{" +
                "uuid=" + uuid +
                ", type='" + type + '\'' +
                ", model='" + model + '\'' +
                ", sn='" + sn + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                '}';
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Unlike the other fields, the identifier is a java.util.UUID rather than a string.
     */
    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
