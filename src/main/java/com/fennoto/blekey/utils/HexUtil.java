package com.fennoto.blekey.utils;

public class HexUtil {

    /** Lower-case hex of the bytes, e.g. "0a ff" with spaces; "" for null. */
    public static String formatHexString(byte[] data, boolean addSpace) {
        StringBuilder sb = new StringBuilder();
        if (data != null)
            for (byte b : data) {
                if (addSpace && sb.length() > 0)
                    sb.append(' ');
                sb.append(String.format("%02x", b & 0xff));
            }
        return sb.toString();
    }

    /** True for one or more hex digits, either case. */
    public static boolean isHexString(String s) {
        return s.matches("[0-9a-fA-F]+");
    }
}
