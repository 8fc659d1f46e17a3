package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.discover.WishlistBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 心愿单
 */

public interface WishlistApi {

    /**
     * 心愿单发布
     *
     * @param name        心愿名称
     * @param pictures    晒单图片
     * @param short_intro 简介
     * @param url         链接
     * @return ApiModel
     */
    @FormUrlEncoded
    @POST("wishlists/publish")
    Observable<ApiModel> publish(@Field("name") String name,
                                 @Field("pictures") String pictures,
                                 @Field("short_intro") String short_intro,
                                 @Field("url") String url);

    /**
     * 心愿单列表
     *
     * @param page     页数
     * @param pageSize 每页个数
     */
    @GET("wishlists")
    Observable<ApiModel<BasePage<WishlistBean>>> getWishlists(@Query("page") int page, @Query("page_size") int pageSize);

}
