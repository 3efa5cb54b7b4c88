/*
 * Enumerates configuration choices, each pairing a descriptive label with a one-byte code, and
 * getConfigureInfo maps a received byte back to its constant by linear search.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.model;

public enum ConfigureInfo {
    NONE("不配置",(byte) 0XFF),
    DISABLE("禁用门磁",(byte) 0X00),
    AWAYSOPEN("常开型门磁",(byte) 0X01),
    AWAYSCLOSE("常闭型门磁",(byte) 0X02),
    UNSUPPORT("不支持设置门磁",(byte) 0X03);

    private String name;
    private byte value;

    /**
     * Returns the first constant whose byte equals value, or null when none matches; for example
     * 0x04 gives null, while (byte) 0xFF gives NONE.
     */
    public static ConfigureInfo getConfigureInfo(byte value) {
        for (ConfigureInfo operateReslut : ConfigureInfo.values()) {
            if (operateReslut.getValue() == value) {
                return operateReslut;
            }
        }
        return null;
    }

    ConfigureInfo(String name, byte value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
    }


}
