/*
 * Retrofit Observables for paged catalog data: the category list, auction goods within one
 * category, and recommended auction goods. Each call sends page and page_size as query parameters,
 * so page 2 with size 20 appends page=2&page_size=20, and categoryId fills the path.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Category;
import com.jalvadex.mxep.model.Goods;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface CategoryApi {
    //获取分类列表
    @GET("categories")
    Observable<ApiModel<BasePage<Category>>> getCategory(@Query("page") int page, @Query("page_size") int size);

    // 分类获取拍卖商品列表
    @GET("auctions/categories/{categoryId}")
    Observable<ApiModel<BasePage<Goods>>> getCategoryGoods(@Path("categoryId") int categoryId, @Query("page") int page, @Query("page_size") int size);

    // 获取推荐拍卖
    @GET("auctions/recommends")
    Observable<ApiModel<BasePage<Goods>>> getRecommendGoods(@Query("page") int page, @Query("page_size") int size);

}
