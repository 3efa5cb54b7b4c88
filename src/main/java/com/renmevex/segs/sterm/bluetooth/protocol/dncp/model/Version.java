package com.renmevex.segs.sterm.bluetooth.protocol.dncp.model;

/**
 * A device version as the device reports it: one byte per part, most significant first.
 */
public class Version {
    private final byte[] parts;

    public Version(byte[] parts) {
        this.parts = parts;
    }

    /** e.g. "1.2.0". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : parts) sb.append(sb.length() == 0 ? "" : ".").append(b & 0xff);
        return sb.toString();
    }
}
