/*
 * Parses integers with a fallback value instead of an exception.
 */
package com.jalvadex.android.framework.utils;

/**
 * 数字转换。
 */
public class NumberUtils {

    /**
     * 字符串转 int，为 null 或不是整数时返回 defaultValue。
     */
    public static int toInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces, decimals and values outside the int range such as "3000000000"
            // all throw here, so each returns defaultValue.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
