/*
 * Converts a density-independent pixel value to whole pixels using the context's display metrics,
 * dropping any fraction.
 */
package com.jalvadex.mxep.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtil {

    public static int dip2px(float dpValue, Context context) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }
}
