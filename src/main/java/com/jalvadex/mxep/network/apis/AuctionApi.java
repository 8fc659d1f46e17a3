/*
 * Retrofit Observables for a paged list of past auctions and for the detail of one auction round.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.auction.AuctionBean;
import com.jalvadex.mxep.model.auction.AuctionDetailBean;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AuctionApi {

    //获取我的往期
    @GET("auctions/history")
    Observable<ApiModel<BasePage<AuctionBean>>> getHistory(@Query("page") int page, @Query("page_size") int size);

    /**
     * auctionId fills the path and date_id is sent as auction_date_id; for example, ids 5 and 12
     * request auctions/5?auction_date_id=12.
     */
    @GET("auctions/{auctionId}")
    Observable<ApiModel<AuctionDetailBean>> getAuctionDetail(@Path("auctionId") int auctionId, @Query("auction_date_id") int date_id);


}
