/*
 * Performs third-party sign-in in two stages: ShareSDK authorisation on a chosen platform, then a
 * server login with the platform account's icon, name and id plus this device's JPush registration
 * id. authorize registers a listener and starts authorisation. On success the listener switches to
 * the UI thread and calls login. login shows a progress dialog, runs the request on the io
 * scheduler and handles the reply on the main thread. A successful reply stores the UserAuth
 * through LoginHelper before it is handed to the callback.
 */
package com.jalvadex.mxep.controller;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.UserAuth;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 第三方登录：经 ShareSDK 授权，取平台帐号的 id、昵称和头像，再用它登录本站。
 */
public class ThirdLoginController {

    /**
     * Needed for runOnUiThread, because ShareSDK listener callbacks are not assumed to be on the
     * UI thread. It is also the context for the progress dialog and the JPush registration id
     * lookup.
     */
    private final Activity activity;

    public ThirdLoginController(Activity activity) {
        this.activity = activity;
        ShareSDK.initSDK(activity);
    }

    /**
     * 授权并登录。登录成功后先保存登录凭证，再回调 callback（得到 UserAuth）；
     * 加载框留给 callback 接着的请求关闭，失败时在这里关闭并提示。
     *
     * @param platformName ShareSDK 平台名（Wechat.NAME、QQ.NAME）
     * @param type         登录方式：1 QQ，2 微信
     */
    public void authorize(String platformName, final int type, final BaseCall callback) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                final PlatformDb db = platform.getDb();
                // The PlatformDb is captured, and its icon, name and id are read only when the
                // posted task runs on the UI thread.
                activity.runOnUiThread(() -> login(db.getUserIcon(), db.getUserName(), db.getUserId(), type, callback));
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                activity.runOnUiThread(() -> ToastUtils.getInstance().show("授权失败"));
            }

            @Override
            public void onCancel(Platform platform, int action) {
                activity.runOnUiThread(() -> ToastUtils.getInstance().show("已取消授权"));
            }
        });
        platform.authorize();
    }

    /**
     * thirdlyLogin takes avatar, nickname, oauthId, registration id and type in that order.
     * Swapping any of the four strings would still compile but would send wrong values.
     */
    private void login(String avatar, String nickname, String oauthId, int type, final BaseCall callback) {
        ProgressDialogUtils.show(activity);
        RetrofitUtils.getInstance().create(AccountApi.class)
                .thirdlyLogin(avatar, nickname, oauthId, JPushInterface.getRegistrationID(activity), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<UserAuth>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtils.dismiss();
                        ToastUtils.getInstance().show(e.getMessage());
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(ApiModel<UserAuth> userAuthApiModel) {
                        // Only err_code 0 counts as success. Any other code, such as 10000, takes
                        // the else branch, shows the server's err_msg and closes the dialog.
                        if (userAuthApiModel.getErr_code() == 0) {
                            // Credentials are stored before the callback runs, so whatever the
                            // callback triggers already sees the logged-in user.
                            LoginHelper.setUserAuth(userAuthApiModel.getResult());
                            // BaseCall is used as a raw type here, which is why the unchecked
                            // warning is suppressed on this method.
                            callback.onBasicClick(userAuthApiModel.getResult());
                        } else {
                            ToastUtils.getInstance().show(userAuthApiModel.getErr_msg());
                            ProgressDialogUtils.dismiss();
                        }
                    }
                });
    }
}
