/*
 * Declares search calls for the keyword list and a paged auction search by keywords.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.HotSearchBean;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 搜索休息
 */

public interface SearchApi {

    @GET("search/keywords")
    Observable<ApiModel<List<HotSearchBean>>> searchByKeywords();

    /**
     * Retrofit URL-encodes the keywords query value and leaves the parameter out when it is null.
     */
    @GET("auctions/search")
    Observable<ApiModel<BasePage<Goods>>> searchByAuctions(@Query("keywords") String keywords, @Query("page") int page, @Query("page_size") int pageSize);
}
