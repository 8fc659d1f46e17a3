/*
 * Declares the Retrofit calls for handling a won prize on one order: reading its reward record,
 * then receiving it at an address or reselling it, then confirming payment or reporting the
 * callback. Every call puts the order id into the URL path and returns an RxJava 1 Observable of
 * ApiModel.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.WinningBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 中奖环节
 */

public interface OrderApi {

    @GET("orders/{order_id}/reward/history")
    Observable<ApiModel<WinningBean>> getRewardHistory(@Path("order_id") int order_id);

    /**
     * The order id goes in the path while address_id travels in the form body.
     */
    @FormUrlEncoded
    @POST("orders/{order_id}/reward/receive")
    Observable<ApiModel> rewardReceive(@Path("order_id") int order_id, @Field("address_id") int address_id);

    /**
     * Each argument becomes a form field; a discount of 0.9 is sent as discount=0.9.
     */
    @FormUrlEncoded
    @POST("orders/{order_id}/reward/resale")
    Observable<ApiModel> rewardByResale(@Path("order_id") int order_id,
                                        @Field("account") String account,
                                        @Field("discount") double discount,
                                        @Field("platform") int platform,
                                        @Field("realname") String realname,
                                        @Field("sale_type") int sale_type);

    @POST("orders/{order_id}/reward/confirm/pay")
    Observable<ApiModel> rewardByConfirm(@Path("order_id") int order_id);

    @POST("orders/{order_id}/reward/callback")
    Observable<ApiModel> rewardByCallback(@Path("order_id") int order_id);

}
