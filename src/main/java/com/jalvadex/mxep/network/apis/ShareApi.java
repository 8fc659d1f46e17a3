package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Share;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 晒货
 */

public interface ShareApi {

    /**
     * 晒货分享
     *
     * @param order_id 订单ID
     * @param desc     描述
     * @param pic      多张图片,英文逗号隔开
     */
    @FormUrlEncoded
    @POST("shares/{order_id}")
    Observable<ApiModel> addShare(@Path("order_id") int order_id, @Field("desc") String desc, @Field("pic") String pic);

    /**
     * 根据商品id获取晒单分享列表
     *
     * @param auction_id 商品id
     * @param page       页数
     * @param pageSize   页用户个数
     */
    @GET("shares")
    Observable<ApiModel<BasePage<Share>>> listShare(@Query("auction_id") int auction_id, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 获取用户自己的晒单分享列表
     *
     * @param page     页数
     * @param pageSize 页用户个数
     */
    @GET("shares/my")
    Observable<ApiModel<BasePage<Share>>> listShare(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 获取晒单分享详情
     *
     * @param shareId 晒单分享id
     */
    @GET("shares/{shareId}")
    Observable<ApiModel<Share>> shareDetail(@Path("shareId") int shareId);
}
