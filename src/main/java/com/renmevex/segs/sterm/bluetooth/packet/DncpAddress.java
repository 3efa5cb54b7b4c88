/*
 * Holds a four-part device address as bytes. The constructor keeps only the low eight bits of each
 * int. keyAddress and lockAddress differ only in part3.
 */
package com.renmevex.segs.sterm.bluetooth.packet;

public class DncpAddress {
    public static final DncpAddress keyAddress = new DncpAddress(0x1, 1,0,0);
    public static final DncpAddress lockAddress = new DncpAddress(0x1, 1,1,0);

    public byte part1;
    public byte part2;
    public byte part3;
    public byte part4;

    public DncpAddress(int part1, int part2, int part3, int part4) {
        this.part1 = (byte) part1;
        this.part2 = (byte) part2;
        this.part3 = (byte) part3;
        this.part4 = (byte) part4;
    }
}
