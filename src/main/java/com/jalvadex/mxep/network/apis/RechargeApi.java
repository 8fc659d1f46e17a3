/*
 * Declares the recharge calls: a paged recharge log, the recharge template, and creating a
 * recharge that returns payment parameters.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.recharge.PaymentParameterBean;
import com.jalvadex.mxep.model.recharge.RechargeModel;
import com.jalvadex.mxep.model.recharge.RechargeTemplateBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface RechargeApi {

    @GET("logs/recharges")
    Observable<ApiModel<BasePage<RechargeModel>>> getRechargeLog(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * Shares the recharge path with getRecharge; the GET reads the template while the POST creates
     * a payment.
     */
    @GET("recharge")
    Observable<ApiModel<RechargeTemplateBean>> getRecharges();

    /**
     * Sends money and pay_type as form fields, e.g. money=10.5&pay_type=1.
     */
    @FormUrlEncoded
    @POST("recharge")
    Observable<ApiModel<PaymentParameterBean>> getRecharge(@Field("money") double money,@Field("pay_type") int pay_type);

}
