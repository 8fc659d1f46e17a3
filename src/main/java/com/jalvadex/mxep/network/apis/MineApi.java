/*
 * Declares the Retrofit endpoints behind the member's own pages: purchase, auction and reward
 * history, order payment and status changes, invitations, coupons, messages, and point and balance
 * logs with their exchanges. Each method maps to one request path resolved against the Retrofit
 * instance's base URL, with a status-and-payload ApiModel as the result. Methods returning Call
 * are started by the caller with execute or enqueue. Methods returning an RxJava 1 Observable need
 * an RxJava call adapter registered on that Retrofit instance. Paged lists all take page and
 * page_size query values and wrap their rows in BasePage.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BalanceLog;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Invite;
import com.jalvadex.mxep.model.InviteRecord;
import com.jalvadex.mxep.model.coupons.CouponModel;
import com.jalvadex.mxep.model.message.MessageBean;
import com.jalvadex.mxep.model.order.AuctionHistoryBean;
import com.jalvadex.mxep.model.order.AuctionHistoryDetailBean;
import com.jalvadex.mxep.model.order.GoodsHistoryBean;
import com.jalvadex.mxep.model.order.GoodsHistoryDetailBean;
import com.jalvadex.mxep.model.order.RewardBean;
import com.jalvadex.mxep.model.points.PointModel;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The interface keeps no state, so each call builds an independent request and the methods may be
 * called in any order.
 */
public interface MineApi {

    /**
     * 获取拍卖历史列表
     *
     * @param page      页码
     * @param page_size 每页几条记录
     * @return ApiModel<BasePage < AuctionHistoryBean>>
     */
    @GET("orders/auctions/history")
    Call<ApiModel<BasePage<AuctionHistoryBean>>> getAuctionHistory(@Query("page") int page, @Query("page_size") int page_size, @Query("type") int type);

    /**
     * 获取拍卖历史详情
     *
     * @param orderId 订单ID
     */
    @GET("orders/{order_id}/auctions/history")
    Observable<ApiModel<AuctionHistoryDetailBean>> getAuctionDetailHistory(@Path("order_id") int orderId);

    /**
     * 自购记录列表
     *
     * @param page      页码
     * @param page_size 分页数
     */
    @GET("orders/goods/history")
    Call<ApiModel<BasePage<GoodsHistoryBean>>> getGoodsHistory(@Query("page") int page, @Query("page_size") int page_size, @Query("type") int type);

    /**
     * 自购记录详情
     *
     * @param order_id 订单ID
     */
    @GET("orders/{order_id}/goods/history")
    Observable<ApiModel<GoodsHistoryDetailBean>> getGoodsHistoryDetail(@Path("order_id") int order_id);

    /**
     * 获得奖品记录列表
     *
     * @param page      页码
     * @param page_size 分页数
     */
    @GET("orders/reward/history")
    Observable<ApiModel<BasePage<RewardBean>>> getRewardHistory(@Query("page") int page, @Query("page_size") int page_size);

    /**
     * 商品支付
     *
     * @param order_id 订单ID
     */
    @GET("orders/{order_id}/pay")
    Observable<ApiModel<SettlementBean>> orderByPay(@Path("order_id") int order_id);

    /**
     * 商品确认收货
     *
     * @param order_id 订单ID
     */
    @POST("orders/{order_id}/receipt")
    Observable<ApiModel> receiptByOrder(@Path("order_id") int order_id);

    /**
     * 删除取消的订单
     *
     * @param order_id 订单ID
     */
    @POST("orders/{order_id}/delete")
    Observable<ApiModel> deleteByOrder(@Path("order_id") int order_id);

    /**
     * 取消中奖订单
     *
     * @param order_id 订单ID
     */
    @POST("orders/{order_id}/cancel")
    Observable<ApiModel> cancelByOrder(@Path("order_id") int order_id);

    /**
     * 我的邀请
     */
    @GET("members/invitation")
    Observable<ApiModel<Invite>> getInvitationInfo();

    /**
     * 邀请记录
     *
     * @param page      页码
     * @param page_size 分页数
     */
    @GET("invitation/records")
    Observable<ApiModel<BasePage<InviteRecord>>> getInviteRecords(@Query("page") int page, @Query("page_size") int page_size);

    /**
     * 佣金明细
     *
     * @param page      页码
     * @param page_size 分页数
     */
    @GET("invitation/commission")
    Observable<ApiModel<BasePage<InviteRecord>>> getInviteCommission(@Query("page") int page, @Query("page_size") int page_size);

    /**
     * Each argument becomes a query pair, so page 2, pageSize 20 and type 1 request
     * coupons?page=2&page_size=20&type=1.
     */
    @GET("coupons")
    Call<ApiModel<BasePage<CouponModel>>> getCoupons(@Query("page") int page, @Query("page_size") int pageSize, @Query("type") int type);

    @FormUrlEncoded
    @POST("points/exchange")
    Observable<ApiModel> exchangePoint(@Field("points") int points);

    /**
     * The amount is an int, so only whole balance values can be sent, e.g. balance=50.
     */
    @FormUrlEncoded
    @POST("points/balance/exchange")
    Observable<ApiModel> exchangeBalance(@Field("balance") int balance);

    /**
     * Unlike the Call-based log lists, this paged list is delivered through an Observable.
     */
    @GET("members/message")
    Observable<ApiModel<BasePage<MessageBean>>> getMessage(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * The type value passes through to the server unchanged and filters the log rows there.
     */
    @GET("points/logs")
    Call<ApiModel<BasePage<PointModel>>> getPointLog(@Query("page") int page, @Query("page_size") int pageSize, @Query("type") int type);

    /**
     * Uses the same page, page_size and type shape as the point log, with BalanceLog rows.
     */
    @GET("balances/logs")
    Call<ApiModel<BasePage<BalanceLog>>> getBalanceLog(@Query("page") int page, @Query("page_size") int pageSize, @Query("type") int type);

    /**
     * The ratio arrives as a String inside ApiModel, so any arithmetic with it needs parsing by
     * the caller.
     */
    @GET("points/exchange/ratio")
    Call<ApiModel<String>> getPointExchangeRatio();
}
