/*
 * Formats dates with SimpleDateFormat in the default locale, building a new formatter on every
 * call, so calls from different threads share no formatter state.
 */
package com.dream.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    /**
     * 按 pattern 格式化日期
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 当前时间；pattern 为null时用 yyyy-MM-dd
     */
    public static String getCurrentTime(String pattern) {
        return format(new Date(), pattern == null ? DEFAULT_PATTERN : pattern);
    }
}
