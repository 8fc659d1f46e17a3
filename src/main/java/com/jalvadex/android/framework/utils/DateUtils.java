/*
 * Converts between the server's second-precision datetime text and Date, using the device's
 * default locale and time zone for both directions.
 */
package com.jalvadex.android.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时间字符串 "yyyy-MM-dd HH:mm:ss" 与 Date 之间的转换。
 */
public class DateUtils {

    public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"，为空或格式不符时返回 null（不抛受检异常）。
     */
    public static Date parseDatetime(String datetime) {
        if (datetime == null) {
            return null;
        }
        try {
            // A new formatter per call keeps threads from sharing SimpleDateFormat state. The
            // formatter is lenient by default, so out-of-range fields roll over instead of
            // failing, and parse(String) only reads a leading match, so trailing text after the
            // seconds is ignored.
            return new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault()).parse(datetime.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 格式化为 "yyyy-MM-dd HH:mm:ss"。
     */
    public static String formatDatetime(Date date) {
        return new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault()).format(date);
    }
}
