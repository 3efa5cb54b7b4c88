/*
 * Divides through BigDecimal, rounding half up to scale decimals, then narrows to float; a zero b
 * throws ArithmeticException.
 */
package com.dream.lib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确计算工具
 */
public class DecimalUtil {

    /**
     * a / b，保留 scale 位小数（四舍五入）
     */
    public static float devide(double a, double b, int scale) {
        return BigDecimal.valueOf(a)
                .divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP)
                .floatValue();
    }
}
