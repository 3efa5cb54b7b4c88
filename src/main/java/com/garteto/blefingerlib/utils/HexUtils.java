package com.garteto.blefingerlib.utils;

/** Bytes to and from hex text. */
public class HexUtils {
    /** "0a1B…" (either case) to bytes; an odd last digit is dropped. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Lower-case hex, two digits a byte; "" for null. */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
