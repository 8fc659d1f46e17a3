/*
 * Sends the four order actions and reports their outcome through one shared subscriber. Each
 * public method builds a MineApi call and passes it to request, which does the network work on an
 * IO thread and then, on the main thread, manages the progress dialog and either hands the result
 * to the callback or shows the server's error text.
 */
package com.jalvadex.mxep.controller;

import android.content.Context;

import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 订单操作：取消、支付、确认收货、删除。请求期间显示加载框，失败时提示服务器的 err_msg，
 * 成功（err_code 为 0）时才把 result 交给 callback。
 */
public class OrderController {

    private final Context context;

    public OrderController(Context context) {
        this.context = context;
    }

    /**
     * 取消订单
     */
    public void cancelOrder(int orderId, BaseCall callback) {
        // Each call creates a fresh MineApi proxy from the shared Retrofit instance.
        request(context, RetrofitUtils.getInstance().create(MineApi.class).cancelByOrder(orderId), callback);
    }

    /**
     * 支付订单：callback 得到该订单的结算信息
     */
    public void orderByPay(int orderId, BaseCall<SettlementBean> callback) {
        // Typed callback: the result passed on is the order's SettlementBean.
        request(context, RetrofitUtils.getInstance().create(MineApi.class).orderByPay(orderId), callback);
    }

    /**
     * 确认收货
     */
    public void receiptOrder(int orderId, BaseCall callback) {
        request(context, RetrofitUtils.getInstance().create(MineApi.class).receiptByOrder(orderId), callback);
    }

    /**
     * 删除已取消或已完成的订单
     */
    public void deleteOrder(int orderId, BaseCall callback) {
        request(context, RetrofitUtils.getInstance().create(MineApi.class).deleteByOrder(orderId), callback);
    }

    /**
     * 发出请求：加载框随请求开关，err_code 为 0 时回调 result，否则提示 err_msg。
     */
    @SuppressWarnings("unchecked")
    static <T extends ApiModel> void request(final Context context, Observable<T> observable, final BaseCall callback) {
        // Network work runs on an IO thread; results, errors and completion come back on the main
        // thread, where the dialog and toast are handled.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // In RxJava 1 onStart runs on the thread that calls subscribe, so request
                        // must be called from the main thread to show the dialog.
                        ProgressDialogUtils.show(context);
                    }

                    @Override
                    public void onCompleted() {
                        // The dialog closes on both terminal paths, completion here and error
                        // below.
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only close the dialog; nothing is shown to the user and the
                        // callback is not called.
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onNext(T apiModel) {
                        // Only err_code 0 counts as success; the result goes to the raw callback,
                        // which is why the unchecked warning is suppressed.
                        if (apiModel.getErr_code() == 0) {
                            if (callback != null) {
                                callback.onBasicClick(apiModel.getResult());
                            }
                        } else {
                            // Any other code shows the server's message instead of calling back.
                            ToastUtils.getInstance().show(apiModel.getErr_msg());
                        }
                    }
                });
    }
}
