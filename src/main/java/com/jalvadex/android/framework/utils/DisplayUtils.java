/*
 * Reads the current screen width in pixels from the resource display metrics.
 */
package com.jalvadex.android.framework.utils;

import android.content.Context;

/**
 * 屏幕尺寸。
 */
public class DisplayUtils {

    /**
     * 屏幕宽度（像素）。
     */
    public static int getWidth(Context context) {
        // Comes from the current configuration, so the value changes when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
