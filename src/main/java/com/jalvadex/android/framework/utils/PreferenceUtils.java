/*
 * Holds the app's default SharedPreferences in a static field for reads and edits. init must run
 * first, because every accessor reads that field.
 */
package com.jalvadex.android.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用唯一的 SharedPreferences 文件。须先在 Application.onCreate 中 init。
 */
public class PreferenceUtils {

    /**
     * Stays null until init, so getString or edit called earlier fails with NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // The application context keeps the static field from holding an Activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * 返回编辑器，由调用方 apply() 或 commit()。
     */
    public static SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
