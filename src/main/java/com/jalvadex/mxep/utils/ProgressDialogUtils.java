package com.jalvadex.mxep.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局唯一的加载框。show/dismiss 可在任意线程调用，实际在主线程执行；未显示时 dismiss 无副作用。
 */
public class ProgressDialogUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static ProgressDialog dialog;
    private static Context owner;

    public static void show(final Context context) {
        runOnMain(() -> {
            if (dialog != null && dialog.isShowing() && owner == context) {
                // 同一页面已在显示，继续使用
                return;
            }
            dismissNow();
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.setCanceledOnTouchOutside(false);
            owner = context;
            dialog.show();
        });
    }

    public static void dismiss() {
        runOnMain(ProgressDialogUtils::dismissNow);
    }

    private static void dismissNow() {
        if (dialog != null) {
            // 所属页面已销毁时窗口已随之移除，不再 dismiss
            boolean destroyed = owner instanceof Activity && ((Activity) owner).isDestroyed();
            if (!destroyed && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
        owner = null;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
