/*
 * Checks whether a string can serve as a push tag or alias by matching it against one precompiled
 * character-class pattern.
 */
package com.jalvadex.mxep.jpush;

import java.util.regex.Pattern;

/**
 * 推送相关校验。
 */
public class JPushUtil {

    /** 推送服务允许的别名/标签字符：字母、数字、下划线、汉字和 @!#$&*+=.| */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    public static boolean isValidTagAndAlias(String s) {
        // null returns false without matching. The + quantifier also rejects an empty string.
        return s != null && TAG_ALIAS.matcher(s).matches();
    }
}
