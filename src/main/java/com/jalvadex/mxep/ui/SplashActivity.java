/*
 * Asks the server for the launch settings off the main thread, then picks the next screen on the
 * main thread and closes itself. A failed request or a non-zero err_code both lead to the same
 * path as launch mode 0.
 */
package com.jalvadex.mxep.ui;

import android.content.Intent;
import android.os.Bundle;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.AppSplash;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AppApi;
import com.jalvadex.mxep.ui.base.BaseActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 启动页：按服务端的启动方式 app_launch_mode 打开主页面（0，默认）或全屏网页 DisguiseActivity（app_url），
 * 请求失败时打开主页面。
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setHideTitle();

        // Runs the request on the io scheduler and delivers on the main thread, because launch
        // starts activities.
        RetrofitUtils.getInstance().create(AppApi.class)
                .getAppControl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<AppSplash>>() {
                    // Nothing to do here: onNext or onError has already chosen the screen.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse errors fall back to the main screen.
                        launch(null);
                    }

                    @Override
                    public void onNext(ApiModel<AppSplash> apiModel) {
                        // Only err_code 0 passes the result on; any other code becomes null, and a
                        // null result also goes to the main screen.
                        launch(apiModel.getErr_code() == 0 ? apiModel.getResult() : null);
                    }
                });
    }

    private void launch(AppSplash splash) {
        Intent intent = new Intent();
        // Any value other than 0 opens the web page screen with app_url as its "url" extra.
        if (splash == null || splash.getApp_launch_mode() == 0) {
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, DisguiseActivity.class);
            intent.putExtra("url", splash.getApp_url());
        }
        startActivity(intent);
        // Closing the splash keeps it out of the back stack, so Back does not return to it.
        finish();
    }
}
