/*
 * Holds one data segment: a start address, a byte array and a separately stored length that is
 * never checked against data.length. toString prints the bytes as signed decimals, such as -1 for
 * 0xFF.
 */
package com.renmevex.segs.sterm.entity;

import java.util.Arrays;

public class SegmentData {

    private int address;
    private byte[] data;
    private int length;

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public String toString() {
        return "SegmentData [address=" + address + ", data="
                + Arrays.toString(data) + ", length=" + length + "]";
    }


}
