/*
 * Rounds and formats money amounts to exactly two decimal places.
 */
package com.jalvadex.android.framework.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额运算与格式化。
 */
public class ArithUtils {

    /**
     * 金额保留两位小数（四舍五入），例如 12.5 → "12.50"，0 → "0.00"。
     */
    public static String formatPrice(double price) {
        // valueOf goes through Double.toString, so 2.675 becomes "2.675" and rounds to "2.68", not
        // to its binary expansion.
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
