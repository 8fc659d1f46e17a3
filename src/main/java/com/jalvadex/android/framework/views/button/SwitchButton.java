/*
 * Draws a toggle switch on top of CompoundButton's checked state. Measurement gives a fixed
 * density-scaled size plus padding. Drawing paints a rounded track in the on or off color and a
 * white circular thumb at the matching end. setChecked forces a redraw so the picture follows
 * every state change.
 */
package com.jalvadex.android.framework.views.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：一个自绘的 CompoundButton，点击切换选中状态，
 * 选中时轨道为绿色、滑块在右侧，未选中时轨道为灰色、滑块在左侧。
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Cached once so the dp sizes in measuring and drawing need no further resource lookups.
     */
    private final float density;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Being clickable lets CompoundButton's click handling toggle the checked state.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size is 48 by 28 dp plus padding; at density 2 with no padding that is 96 by
        // 56 px. resolveSize then applies the parent's exact or maximum limit.
        int w = (int) (48 * density) + getPaddingLeft() + getPaddingRight();
        int h = (int) (28 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Forces a redraw so the track color and thumb position follow the new state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - getPaddingRight() - left;
        float h = getHeight() - getPaddingBottom() - top;
        // Nothing is drawn when padding leaves no room.
        if (w <= 0 || h <= 0) {
            return;
        }
        // A radius of half the height makes the track ends full semicircles; at h = 56 the radius
        // is 28.
        float r = h / 2;
        rect.set(left, top, left + w, top + h);
        paint.setStyle(Paint.Style.FILL);
        // setColor also resets alpha, so the half alpha below dims only the track, and a previous
        // frame's alpha never carries over.
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        if (!isEnabled()) {
            paint.setAlpha(128);
        }
        canvas.drawRoundRect(rect, r, r, paint);
        float inset = 2 * density;
        // At density 2 the inset is 4 px, so with r = 28 the thumb radius is 24, leaving a 4 px
        // ring of track around it.
        float thumbR = r - inset;
        // Centres the thumb inside the right end cap when checked and the left end cap when not.
        float cx = isChecked() ? left + w - r : left + r;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + r, thumbR, paint);
    }
}
