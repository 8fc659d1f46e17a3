/*
 * Checks mobile number, SMS code and password input against fixed formats, with null always
 * failing.
 */
package com.jalvadex.android.framework.utils;

import java.util.regex.Pattern;

/**
 * 表单校验：手机号、短信验证码、密码。
 */
public class ValidatorUtils {

    /** 中国大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 短信验证码：4 到 6 位数字 */
    private static final Pattern SMS_CODE = Pattern.compile("^\\d{4,6}$");

    public static boolean isMobile(String mobile) {
        // matches() needs the whole string to fit, so "13812345678" passes while "12812345678"
        // fails on its second digit.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isSmsCode(String code) {
        // "1234" and "123456" pass; "123" and "1234567" fail.
        return code != null && SMS_CODE.matcher(code).matches();
    }

    /**
     * 密码长度 6 到 15 个字符（与注册、绑定手机页的长度要求一致）。
     */
    public static boolean isPassword(String password) {
        // Counts UTF-16 chars and accepts any characters, so six spaces pass.
        return password != null && password.length() >= 6 && password.length() <= 15;
    }
}
