package com.renmevex.segs.sterm.utils;

import java.util.UUID;

/**
 * Byte helpers; the shared ones are the Bluetooth framework's, so a lock id read here goes back
 * out unchanged.
 */
public final class ByteUtils {
    private ByteUtils() {}

    public static byte[] uuidToBytes(UUID uuid) {
        return com.stag.bluetooth.util.ByteUtils.uuidToBytes(uuid);
    }

    public static UUID bytesToUuid(byte[] bytes) {
        return com.stag.bluetooth.util.ByteUtils.bytesToUuid(bytes);
    }

    public static byte[] subBytes(byte[] src, int start, int count) {
        return com.stag.bluetooth.util.ByteUtils.subBytes(src, start, count);
    }

    public static short bytesToShort(byte[] bytes) {
        return com.stag.bluetooth.util.ByteUtils.bytesToShort(bytes);
    }

    /** The 8 bits of b, lowest first, each 0 or 1. */
    public static byte[] getByteBits(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) bits[i] = (byte) ((b >> i) & 1);
        return bits;
    }
}
