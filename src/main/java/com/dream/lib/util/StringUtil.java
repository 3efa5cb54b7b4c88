package com.dream.lib.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null 或 "" 返回true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
