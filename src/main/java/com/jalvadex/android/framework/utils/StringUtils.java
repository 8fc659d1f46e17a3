/*
 * Checks whether a string carries any non-whitespace character.
 */
package com.jalvadex.android.framework.utils;

/**
 * 字符串工具。
 */
public class StringUtils {

    /**
     * null、空串或只含空白字符时为 true。
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            // Uses Character.isWhitespace, so a no-break space (U+00A0) counts as content and
            // makes the string not blank.
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
