/*
 * Retrofit Observables for auction goods: item detail, participation records of one round, past
 * rounds of an item, and goods order settlement. Records are keyed by auction_date_id, while
 * history and detail use the auction id.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.AnnounceBean;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.GoodsRecordBean;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * getGoodsDetail shares the auctions/{id} path with AuctionApi.getAuctionDetail, but it parses the
 * reply as Goods and sends no auction_date_id.
 */
public interface GoodsApi {


    // 商品详情
    @GET("auctions/{auctionId}")
    Observable<ApiModel<Goods>> getGoodsDetail(@Path("auctionId") int auctionId);

    // 拍卖记录
    @GET("auctions/{auction_date_id}/records")
    Observable<ApiModel<BasePage<GoodsRecordBean>>> getAuctionRecords(@Path("auction_date_id") int auction_date_id, @Query("page") int page, @Query("page_size") int page_size);

    // 拍品往期列表
    @GET("auctions/{auctionId}/history")
    Observable<ApiModel<BasePage<AnnounceBean>>> getAuctionHistory(@Path("auctionId") int auctionId, @Query("page") int page, @Query("page_size") int size);


    // 商品订单结算
    @GET("orders/goods/settlement")
    Observable<ApiModel<SettlementBean>> getOrderSettlement(@Query("coupon_id") int couponId, @Query("goods_id") int goodsId, @Query("quantity") int quantity);

    /**
     * coupon_id is a String here, unlike the int in getOrderSettlement, so a null coupon is left
     * out of the form instead of being sent; the GET version always sends a number.
     */
    @FormUrlEncoded
    @POST("orders/goods/settlement")
    Observable<ApiModel<SettlementBean>> orderSettlement(@Field("address_id") int addressId, @Field("coupon_id") String couponId, @Field("goods_id") int goodsId, @Field("quantity") int quantity);

}
