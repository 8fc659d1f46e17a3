/*
 * Builds colored text for a winner name or a reward serial number by filling a string resource
 * with the value and tinting the text from the fifth character to the end with the app color.
 */
package com.jalvadex.mxep.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.jalvadex.mxep.R;

public class SpannableStringUtils {

    public static SpannableString formatWinner(Context context, String winner) {
        String formatWinner = context.getResources().getString(R.string.format_winner);
        String winnerText = String.format(formatWinner, winner);

        SpannableString spanText = new SpannableString(winnerText);
        // The start index is fixed at 4, so the first four characters of the formatted resource
        // keep their default color. If the formatted text were shorter than four characters, the
        // start would pass the end and setSpan would throw.
        spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_color)),
                4, spanText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }


    public static SpannableString formatRewardSn(Context context, String rewardsn) {
        String formatRewardSn = context.getResources().getString(R.string.format_reward_sn);
        String rewardSnText = String.format(formatRewardSn, rewardsn);

        SpannableString spanText = new SpannableString(rewardSnText);
        // This uses the same fixed offset of 4 as formatWinner, so the reward format needs a
        // four-character prefix as well.
        spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_color)),
                4, spanText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }
}
