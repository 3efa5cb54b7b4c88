/*
 * Converts dp and sp to pixels with the system display metrics rather than an activity's.
 */
package com.dream.lib.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp/sp 与 px 转换，使用系统的屏幕密度
 */
public class DensityUtil {

    public static int dp2px(int dp) {
        return toPx(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int sp2px(int sp) {
        return toPx(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private static int toPx(int unit, int value) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. density 1.5
        // × 3 dp = 4.5 gives 5.
        return (int) (TypedValue.applyDimension(unit, value,
                Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }
}
