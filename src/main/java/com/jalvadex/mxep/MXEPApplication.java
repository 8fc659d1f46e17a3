/*
 * Sets up process-wide services when the app starts and keeps a static handle to the running
 * Application. Android calls attachBaseContext before onCreate, so MultiDex is installed before
 * any initializer runs. onCreate then stores the instance and starts preferences, the login and
 * app helpers, Fresco and a crash handler. The crash handler logs the error, reports it to Umeng
 * analytics with a timestamp, and then ends the program.
 */
package com.jalvadex.mxep;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.jalvadex.android.framework.utils.ActivityStackControlUtils;
import com.jalvadex.android.framework.utils.DateUtils;
import com.jalvadex.android.framework.utils.PreferenceUtils;
import com.jalvadex.mxep.helper.AppHelper;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.utils.LogHelper;

import java.util.Date;

public class MXEPApplication extends Application {
    private static final String TAG = "MXEPApplication";
    /**
     * Null until onCreate runs; getInstance returns whatever is stored here.
     */
    private static MXEPApplication mInstance;
    // 是否已经打开首页
    public static boolean isOpenMain = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        PreferenceUtils.init(this);
        LoginHelper.init();
        AppHelper.init(this);
        Fresco.initialize(this);
        initCrash();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static MXEPApplication getInstance() {
        return mInstance;
    }

    /**
     * 统一捕获错误信息
     */
    private void initCrash() {
        // Replaces the process-wide default handler, so an uncaught exception on any thread
        // without its own handler ends up here.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();

            LogHelper.getInstace().e(TAG, e.toString());

            StringBuffer error = new StringBuffer();
            // The timestamp and the exception text are appended with no separator between them.
            error.append("DateTime = " + DateUtils.formatDatetime(new Date()));
            error.append(e.toString());

            MobclickAgent.reportError(this, error.toString());

            MobclickAgent.onKillProcess(getInstance().getApplicationContext());

            ActivityStackControlUtils.finishProgram();
        });
    }
}
