/*
 * Reads and writes string and boolean values in one private preferences file named by NAME; each
 * call looks the file up again through the given context.
 */
package com.dream.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具，所有值存在同一个文件中
 */
public class SharedPreferencesUtil {
    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取字符串，不存在时返回null
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * 读取布尔值，不存在时返回false
     */
    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, so "never set" and "set to false" look the same.
        return sp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
