package com.stag.bluetooth.protocol;

/** Stand-in for the stag Bluetooth framework: a command and its payload. */
public abstract class Packet<P extends Packet<P>> {
    protected int cmd;
    protected byte[] data;

    public Packet(int cmd, byte[] data) {
        this.cmd = cmd;
        this.data = data;
    }

    public int getCmd() { return cmd; }
    public byte[] getData() { return data; }

    /** Whether a received packet is the reply to this one. */
    public abstract boolean match(P packet);
}
