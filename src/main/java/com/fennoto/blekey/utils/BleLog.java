package com.fennoto.blekey.utils;

import android.util.Log;

/**
 * Log of the BLE layer; BleManager.enableLog switches it.
 */
public class BleLog {
    public static boolean isPrint = true;

    public static void w(String msg) {
        if (isPrint)
            Log.w("BleLog", msg);
    }
}
