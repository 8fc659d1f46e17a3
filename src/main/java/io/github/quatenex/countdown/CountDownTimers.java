package io.github.quatenex.countdown;

import android.os.Handler;
import android.view.View;

/**
 * 一个视图的倒计时：按 interval 回调 onTick(剩余毫秒)，到 deadline（elapsedRealtime 时钟）时回调 onFinish。
 */
public class CountDownTimers implements Runnable {

    /**
     * 倒计时回调
     */
    public interface OnCountDownListener {
        void onTick(View view, long millisUntilFinished);

        void onFinish(View view);
    }

    private final CountDownTask task;
    private final Handler handler;
    private final View view;
    private final long deadline;
    private final long interval;
    private final OnCountDownListener listener;

    CountDownTimers(CountDownTask task, Handler handler, View view, long deadline, long interval,
                    OnCountDownListener listener) {
        this.task = task;
        this.handler = handler;
        this.view = view;
        this.deadline = deadline;
        this.interval = interval;
        this.listener = listener;
    }

    void start() {
        handler.post(this);
    }

    void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        long left = deadline - CountDownTask.elapsedRealtime();
        if (left <= 0) {
            task.finished(view, this);
            if (listener != null) {
                listener.onFinish(view);
            }
            return;
        }
        if (listener != null) {
            listener.onTick(view, left);
        }
        handler.postDelayed(this, Math.min(interval, left));
    }
}
