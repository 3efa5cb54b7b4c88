package com.garteto.blefingerlib.utils;

import java.util.Arrays;

/** Reads BLE advertising data: a run of [length][AD type][data] structures. */
public class ParseLeAdvData {
    /** The data of the first structure of the given AD type (0xFF: manufacturer data), or null. */
    public static byte[] adv_report_parse(short type, byte[] record) {
        for (int i = 0; i + 1 < record.length && record[i] != 0; i += (record[i] & 0xFF) + 1) {
            int end = i + 1 + (record[i] & 0xFF);
            if (end > record.length) break;
            if ((record[i + 1] & 0xFF) == type) return Arrays.copyOfRange(record, i + 2, end);
        }
        return null;
    }
}
