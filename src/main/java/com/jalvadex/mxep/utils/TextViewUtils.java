/*
 * Fills the cart count and total price into a string resource and colors red the text from a fixed
 * marker to the end.
 */
package com.jalvadex.mxep.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.jalvadex.mxep.R;

public class TextViewUtils {


    public static SpannableString formatCartTotal(Context context, int total, int totalPrice) {
        String format = context.getResources().getString(R.string.format_cart_total);
        String text = String.format(format, total, totalPrice);
        // indexOf returns -1 when the formatted text lacks the marker. That start index would make
        // setSpan throw, so the resource must contain the marker.
        int length = text.indexOf("\u603b\u8ba1");

        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), length, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // A relative size of 1f leaves the text size unchanged.
        spanText.setSpan(new RelativeSizeSpan(1f), length, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }


}
