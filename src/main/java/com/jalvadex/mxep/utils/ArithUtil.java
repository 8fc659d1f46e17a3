package com.jalvadex.mxep.utils;

import com.jalvadex.android.framework.utils.ArithUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 价格显示。
 */
public class ArithUtil {

    /**
     * 保留两位小数，例如 12.5 → "12.50"。
     */
    public static String formatPrice(double price) {
        return ArithUtils.formatPrice(price);
    }

    /**
     * 最多保留两位小数，去掉末尾的 0，例如 12.50 → "12.5"，99.00 → "99"，0.125 → "0.13"。
     */
    public static String formatMostDiscount(double price) {
        BigDecimal value = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP);
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }
}
