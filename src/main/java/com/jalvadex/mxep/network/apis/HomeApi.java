/*
 * Retrofit Observables for paged home screen data and for a paged auction list filtered by
 * direction and type integers, whose meanings are set outside this interface.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.home.HomeBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface HomeApi {
    @GET("home")
    Observable<ApiModel<HomeBean>> getHome(@Query("page") int page, @Query("page_size") int size);

    //获取拍卖商品列表
    @GET("home/auctions")
    Observable<ApiModel<BasePage<Goods>>> getAuctions(@Query("direction") int direction, @Query("page") int page, @Query("page_size") int size, @Query("type") int type);


}
