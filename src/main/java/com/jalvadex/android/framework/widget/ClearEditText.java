/*
 * Adds a tap-to-clear icon to an EditText's right compound drawable. Text changes and focus
 * changes both run updateClearIcon, which shows the clear icon only while the field is focused and
 * not empty, and otherwise puts back the right drawable set at construction. A tap on the icon
 * empties the text, notifies the listener and consumes the touch.
 */
package com.jalvadex.android.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容并通知监听。
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * 清除回调
     */
    public interface OnClearListener {
        void onClear();
    }

    private final Drawable clearDrawable;
    /**
     * Right drawable from the layout, captured before any swap so it can be put back when the
     * clear icon hides.
     */
    private final Drawable rightDrawable;
    private OnClearListener clearListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightDrawable = getCompoundDrawables()[2];
        // mutate() gives this field its own drawable state, so setting bounds does not touch other
        // users of the same resource.
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel).mutate();
        // A 20 dp square; at density 3 that is 60 px.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Sets the initial icon state for any text given in the layout.
        updateClearIcon();
    }

    public void setClearLinstener(OnClearListener listener) {
        this.clearListener = listener;
    }

    private void updateClearIcon() {
        // Skips calls made before the constructor has assigned clearDrawable.
        if (clearDrawable == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        // Clear icon only when focused with at least one character; otherwise the original right
        // drawable, which may be null.
        Drawable right = isFocused() && length() > 0 ? clearDrawable : rightDrawable;
        // Sets drawables only when the right one actually changes, leaving the view untouched on
        // every other keystroke.
        if (right != d[2]) {
            setCompoundDrawables(d[0], d[1], right, d[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts, and only while the clear icon is the one showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable) {
            // With width 600, right padding 20 and a 60 px icon, iconLeft is 520; with drawable
            // padding 10, any lift at x of 510 or more clears.
            int iconLeft = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= iconLeft - getCompoundDrawablePadding()) {
                // Emptying the text fires afterTextChanged, which hides the icon again.
                setText("");
                if (clearListener != null) {
                    clearListener.onClear();
                }
                // Consuming the lift stops the EditText from also moving the cursor.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
