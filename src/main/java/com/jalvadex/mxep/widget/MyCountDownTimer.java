package com.jalvadex.mxep.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时中按钮显示剩余秒数，结束后恢复原文字并重新可点。
 * 调用方在 start() 前自行把按钮设为不可点。
 */
public class MyCountDownTimer extends CountDownTimer {

    private final TextView button;
    private CharSequence label;

    public MyCountDownTimer(Context context, TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (label == null) {
            label = button.getText();
        }
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        if (label != null) {
            button.setText(label);
            label = null;
        }
        button.setEnabled(true);
    }
}
