/*
 * Retrofit Observables for flash sales: the home listing, one item's detail, reservation and order
 * settlement. An item is identified by flash_goods_id, in the path or as a field, together with a
 * section string that is sent unchanged.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.flashsale.FlashDetailBean;
import com.jalvadex.mxep.model.flashsale.FlashSaleBean;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface FlashSaleApi {

    //秒抢首页
    @GET("flash_sale")
    Observable<ApiModel<FlashSaleBean>> getFlashSale();

    //秒抢详情
    @GET("flash_sale/{flash_goods_id}")
    Observable<ApiModel<FlashDetailBean>> getFlashDetail(@Path("flash_goods_id") int flashId, @Query("section") String section);

    // 秒抢预约
    @FormUrlEncoded
    @POST("flash_sale/reservation/{flash_goods_id}")
    Observable<ApiModel> reservationFlash(@Path("flash_goods_id") int flashId, @Field("section") String section);

    // 秒抢订单结算
    @FormUrlEncoded
    @POST("orders/flash/settlement")
    Observable<ApiModel<SettlementBean>> orderSettlement(@Field("address_id") int addressId, @Field("coupon_id") int couponId, @Field("flash_goods_id") int flashId, @Field("section") String section);

    /**
     * The GET previews settlement from a coupon and item with no address, while the POST
     * orderSettlement also sends address_id; both return a SettlementBean. coupon_id is an int
     * here, unlike the String in GoodsApi's POST.
     */
    @GET("orders/flash/settlement")
    Observable<ApiModel<SettlementBean>> getSettlement(@Query("coupon_id") int couponId, @Query("flash_goods_id") int flashId, @Query("section") String section);

}
