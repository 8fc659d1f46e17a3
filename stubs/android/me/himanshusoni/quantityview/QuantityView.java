// Stand-in for the QuantityView library (me.himanshusoni.quantityview, 1.x API). Written from this
// app's callers only: the members they use.
package me.himanshusoni.quantityview;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "-" button, the quantity and a "+" button in a row. The quantity stays within
 * [min, max] (by default 0 and Integer.MAX_VALUE). A step past a limit calls onLimitReached.
 * Tapping the quantity calls the quantity click listener if one is set, else opens a dialog
 * to type a quantity.
 */
public class QuantityView extends LinearLayout {

    public interface OnQuantityChangeListener {
        void onQuantityChanged(int newQuantity, boolean programmatically);

        void onLimitReached();
    }

    private final TextView minus;
    private final TextView number;
    private final TextView plus;
    private int quantity;
    private int minQuantity = 0;
    private int maxQuantity = Integer.MAX_VALUE;
    private String labelDialogTitle = "修改数量";
    private String labelPositiveButton = "确定";
    private OnQuantityChangeListener listener;
    private OnClickListener quantityClickListener;

    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minus = cell(context, "-");
        number = cell(context, "0");
        plus = cell(context, "+");
        addView(minus);
        addView(number);
        addView(plus);
        minus.setOnClickListener(v -> step(-1));
        plus.setOnClickListener(v -> step(1));
        number.setOnClickListener(v -> {
            if (quantityClickListener != null) quantityClickListener.onClick(v);
            else showNumberDialog();
        });
    }

    private static TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    private void step(int delta) {
        long next = (long) quantity + delta;
        if (next < minQuantity || next > maxQuantity) {
            if (listener != null) listener.onLimitReached();
        } else {
            change((int) next, false);
        }
    }

    private void change(int newQuantity, boolean programmatically) {
        boolean changed = newQuantity != quantity;
        quantity = newQuantity;
        number.setText(String.valueOf(quantity));
        if (changed && listener != null) listener.onQuantityChanged(quantity, programmatically);
    }

    private void showNumberDialog() {
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(quantity));
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(getContext())
                .setTitle(labelDialogTitle)
                .setView(input)
                .setPositiveButton(labelPositiveButton, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    if (text.isEmpty()) return;
                    long value;
                    try {
                        value = Long.parseLong(text);
                    } catch (NumberFormatException e) {
                        value = Long.MAX_VALUE;
                    }
                    if (value < minQuantity || value > maxQuantity) {
                        if (listener != null) listener.onLimitReached();
                    } else {
                        change((int) value, false);
                    }
                })
                .show();
    }

    /** Sets the quantity; one outside the limits is brought to the nearest limit and reported. */
    public void setQuantity(int newQuantity) {
        if (newQuantity < minQuantity || newQuantity > maxQuantity) {
            change(Math.max(minQuantity, Math.min(maxQuantity, newQuantity)), true);
            if (listener != null) listener.onLimitReached();
        } else {
            change(newQuantity, true);
        }
    }

    /** A quantity above the new maximum comes down to it. */
    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
        if (quantity > maxQuantity) change(maxQuantity, true);
    }

    /** A quantity below the new minimum comes up to it. */
    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
        if (quantity < minQuantity) change(minQuantity, true);
    }

    /** Horizontal padding of the quantity, in pixels. */
    public void setQuantityPadding(int padding) {
        number.setPadding(padding, number.getPaddingTop(), padding, number.getPaddingBottom());
    }

    /** Replaces the quantity dialog; null brings the dialog back. */
    public void setQuantityClickListener(OnClickListener listener) {
        quantityClickListener = listener;
    }

    public void setOnQuantityChangeListener(OnQuantityChangeListener listener) {
        this.listener = listener;
    }

    public void setLabelDialogTitle(String title) {
        labelDialogTitle = title;
    }

    public void setLabelPositiveButton(String text) {
        labelPositiveButton = text;
    }
}
