/*
 * Keeps a process-wide list of live Activity instances so that every one can be closed at once.
 * add and remove are called from each Activity's lifecycle, and finishProgram empties the list and
 * finishes each recorded Activity. All access to the shared list goes through the class lock.
 */
package com.jalvadex.android.framework.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内存活的 Activity 列表：onCreate 时加入，onDestroy 时移除，退出程序时全部关闭。
 */
public class ActivityStackControlUtils {

    /**
     * Shared by every caller and guarded by the class lock; holds Activity references until remove
     * or finishProgram drops them.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有记录中的 Activity。可在任意线程调用（崩溃处理器）。
     */
    public static void finishProgram() {
        List<Activity> copy;
        synchronized (ActivityStackControlUtils.class) {
            // Snapshot and clear under the lock, then finish outside it, so remove() calls made
            // while Activities finish never change the list being walked.
            copy = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
