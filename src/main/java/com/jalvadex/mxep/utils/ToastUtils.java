package com.jalvadex.mxep.utils;

import android.content.Context;
import android.widget.Toast;

import com.jalvadex.mxep.MXEPApplication;

/**
 * 短提示。复用同一个 Toast，新消息替换正在显示的消息。在主线程调用。
 */
public class ToastUtils {

    private static ToastUtils instance;

    private final Context context;
    private Toast toast;

    private ToastUtils(Context context) {
        this.context = context;
    }

    public static ToastUtils getInstance() {
        MXEPApplication app = MXEPApplication.getInstance();
        if (instance == null || instance.context != app) {
            instance = new ToastUtils(app);
        }
        return instance;
    }

    public void show(String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void show(int resId) {
        show(context.getString(resId));
    }
}
