package io.github.quatenex.countdown;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 按视图管理的倒计时：每个视图同时只有一个倒计时，重新 until 同一视图会替换旧的。
 * 截止时间使用 {@link #elapsedRealtime()} 时钟，回调都在主线程。
 */
public class CountDownTask {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<View, CountDownTimers> timers = new HashMap<>();

    private CountDownTask() {
    }

    public static CountDownTask create() {
        return new CountDownTask();
    }

    /**
     * 当前时钟（开机以来的毫秒数，含休眠）
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * 为 view 倒计时到 deadlineMillis，每 intervalMillis 回调一次
     */
    public CountDownTask until(View view, long deadlineMillis, long intervalMillis,
                               CountDownTimers.OnCountDownListener listener) {
        cancel(view);
        CountDownTimers timer = new CountDownTimers(this, handler, view, deadlineMillis, intervalMillis, listener);
        timers.put(view, timer);
        timer.start();
        return this;
    }

    /**
     * 取消 view 的倒计时
     */
    public void cancel(View view) {
        CountDownTimers timer = timers.remove(view);
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * 取消全部倒计时
     */
    public void cancel() {
        for (CountDownTimers timer : timers.values()) {
            timer.stop();
        }
        timers.clear();
    }

    void finished(View view, CountDownTimers timer) {
        if (timers.get(view) == timer) {
            timers.remove(view);
        }
    }
}
