/*
 * Holds requests shared between screens. Adding to the cart first checks login, sending the user
 * to the login page instead of making a request, then posts the IDs and shows a fixed success or
 * failure toast, calling back only on success.
 */
package com.jalvadex.mxep.controller;

import android.content.Context;
import android.content.Intent;

import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 几个页面共用的请求。
 */
public class RetrofitController {

    /**
     * 加入购物车。未登录时打开登录页；否则提交，提示结果，成功时回调（callback 可为 null）。
     *
     * @param auctionIds 一个或多个（逗号分隔）商品 ID
     */
    public static void addShoppingCart(final Context context, String auctionIds, final BaseCall callback) {
        // Without a login no request is made and the callback is never called.
        if (!LoginHelper.isLogin()) {
            // Starts the login page from the caller's context.
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        // A fresh ShoppingCartApi proxy each call; the request runs on an IO thread and its
        // results come back on the main thread.
        RetrofitUtils.getInstance().create(ShoppingCartApi.class)
                .addShoppingCart(auctionIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs on the subscribing thread, so the caller must be on the
                        // main thread for the dialog to show.
                        ProgressDialogUtils.show(context);
                    }

                    @Override
                    public void onCompleted() {
                        // The dialog closes on completion and on error alike.
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only close the dialog; no toast and no callback.
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(ApiModel apiModel) {
                        // Unlike OrderController, the toast uses fixed text for both outcomes and
                        // never shows the server's err_msg.
                        ToastUtils.getInstance().show(apiModel.getErr_code() == 0 ? "加入购物车成功！" : "加入购物车失败！");
                        // err_code 0 alone counts as success; a null callback just skips the call.
                        if (apiModel.getErr_code() == 0 && callback != null) {
                            callback.onBasicClick(apiModel.getResult());
                        }
                    }
                });
    }
}
