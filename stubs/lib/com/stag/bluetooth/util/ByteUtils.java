package com.stag.bluetooth.util;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/** Stand-in for the stag Bluetooth framework's byte helpers: plain numbers are little-endian, UUIDs big-endian. */
public final class ByteUtils {
    private ByteUtils() {}

    public static byte[] subBytes(byte[] src, int start, int count) {
        byte[] out = new byte[count];
        System.arraycopy(src, start, out, 0, count);
        return out;
    }

    /** Hex dump for logs. */
    public static String toString(byte[] b) {
        if (b == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X ", x));
        return sb.toString().trim();
    }

    public static byte[] uuidToBytes(UUID u) {
        return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
    }

    public static UUID bytesToUuid(byte[] b) {
        ByteBuffer bb = ByteBuffer.wrap(b);
        return new UUID(bb.getLong(), bb.getLong());
    }

    public static byte[] combineByteArray(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    public static short bytesToShort(byte[] b) { return le(b).getShort(); }
    public static byte[] shortToBytes(short v) { return le(new byte[2]).putShort(v).array(); }
    public static byte[] longToBytes(long v) { return le(new byte[8]).putLong(v).array(); }
    public static short bytesToShortBigEndian(byte[] b) { return ByteBuffer.wrap(b).getShort(); }
    public static byte[] shortToBytesBigEndian(short v) { return ByteBuffer.allocate(2).putShort(v).array(); }
    public static byte[] longToByte8BigEndian(long v) { return ByteBuffer.allocate(8).putLong(v).array(); }

    private static ByteBuffer le(byte[] b) { return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN); }
}
