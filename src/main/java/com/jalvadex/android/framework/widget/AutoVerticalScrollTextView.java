/*
 * Shows one line of text at a time and animates the change to the next line. It acts as its own
 * ViewFactory, so TextSwitcher builds both alternating TextViews from makeView. next() installs
 * slide animations that later setText calls play: the new text rises from below while the old one
 * leaves upward.
 */
package com.jalvadex.android.framework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * 垂直滚动的文字：next() 设置上滑的进出动画，随后的 setText 从下方滑入新文字、把旧文字向上滑出。
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements TextSwitcher.ViewFactory {

    private static final long DURATION = 500;

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFactory creates the two child views straight away, so the factory must be set in the
        // constructor before any setText.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        // Filling the switcher makes each child's own height equal the switcher's, so the relative
        // slides below move the text by exactly one full height.
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        // Long lines are cut to a single line ending in an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(0xFF333333);
        return textView;
    }

    /**
     * 切换到下一条前设置动画：新文字自下而上进入，旧文字向上退出
     */
    public void next() {
        // Only the first call installs the animations; later calls change nothing.
        if (getInAnimation() == null) {
            setInAnimation(slide(1f, 0f));
            setOutAnimation(slide(0f, -1f));
        }
    }

    private Animation slide(float fromY, float toY) {
        // Values are fractions of the view's own size: 1f starts one full height below, -1f ends
        // one full height above.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
