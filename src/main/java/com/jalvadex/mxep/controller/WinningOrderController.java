/*
 * Wraps three prize-order requests from OrderApi. Each method only builds its call and passes it,
 * with the context and callback, to the shared OrderController.request.
 */
package com.jalvadex.mxep.controller;

import android.content.Context;

import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.OrderApi;

/**
 * 中奖订单操作：领取奖品、确认收款、收回转卖。与 OrderController 一样显示加载框、提示 err_msg，
 * 成功时才回调。
 */
public class WinningOrderController {

    /**
     * Not used here except for being passed to OrderController.request on every call.
     */
    private final Context context;

    public WinningOrderController(Context context) {
        this.context = context;
    }

    /**
     * 收回转卖中的奖品
     */
    public void rewardByCallback(int orderId, BaseCall callback) {
        OrderController.request(context, RetrofitUtils.getInstance().create(OrderApi.class).rewardByCallback(orderId), callback);
    }

    /**
     * 确认收到转卖款
     */
    public void rewardByConfirm(int orderId, BaseCall callback) {
        OrderController.request(context, RetrofitUtils.getInstance().create(OrderApi.class).rewardByConfirm(orderId), callback);
    }

    /**
     * 领取奖品，寄到所选地址
     */
    public void rewardReceive(int orderId, int addressId, BaseCall callback) {
        // Both ids go to the server unchecked. addressId is the second argument of rewardReceive.
        OrderController.request(context, RetrofitUtils.getInstance().create(OrderApi.class).rewardReceive(orderId, addressId), callback);
    }
}
