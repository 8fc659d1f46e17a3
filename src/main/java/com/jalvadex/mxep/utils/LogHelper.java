package com.jalvadex.mxep.utils;

import android.util.Log;

/**
 * 日志输出（android.util.Log）。
 */
public class LogHelper {

    private static LogHelper instance;

    private LogHelper() {
    }

    public static synchronized LogHelper getInstace() {
        if (instance == null) {
            instance = new LogHelper();
        }
        return instance;
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
