/*
 * Declares the shopping-cart calls: reading the cart and its item count, adding, removing and
 * changing quantities, building or reading a settlement with a coupon, and paying an order by its
 * serial string.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.shoppingcart.OrderAuctionBean;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.model.shoppingcart.ShoppingCart;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ShoppingCartApi {

    @GET("shopping_carts")
    Observable<ApiModel<ShoppingCart>> getShoppingCart();

    /**
     * Several auctions travel in one auction_ids form field as a single string.
     */
    @FormUrlEncoded
    @POST("shopping_carts/batch/increase")
    Observable<ApiModel> addShoppingCart(@Field("auction_ids") String auctionIds);

    @FormUrlEncoded
    @POST("shopping_carts/delete")
    Observable<ApiModel> delShoppingCart(@Field("auction_ids") String auctionIds);

    /**
     * Sends the auction id and quantity as form fields on a fixed path.
     */
    @FormUrlEncoded
    @POST("shopping_carts/increase")
    Observable<ApiModel> setIncrease(@Field("auction_id") int auctionIds, @Field("quantity") int num);

    /**
     * The auction id is passed twice, once into the path and once as a form field, so callers
     * supply both values.
     */
    @FormUrlEncoded
    @POST("shopping_carts/{auction_id}")
    Observable<ApiModel> setQuantity(@Path("auction_id") int auction_id, @Field("auction_id") int auctionIds, @Field("quantity") int num);

    /**
     * Same path as getSettlement; this POST sends coupon_id in the body, while the GET sends it as
     * a query value.
     */
    @FormUrlEncoded
    @POST("orders/auctions/settlement")
    Observable<ApiModel<SettlementBean>> doSettlement(@Field("coupon_id") int couponId);

    @GET("orders/auctions/settlement")
    Observable<ApiModel<SettlementBean>> getSettlement(@Query("coupon_id") int couponId);

    /**
     * The payload is a boxed Integer, so it can be null when absent.
     */
    @GET("shopping_carts/quantity")
    Observable<ApiModel<Integer>> getShoppingCartQuantity();

    /**
     * The order serial is a String placed in the path, which Retrofit URL-encodes.
     */
    @POST("orders/{order_sn}/pay")
    Observable<ApiModel<OrderAuctionBean>> orderPayment(@Path("order_sn") String order_sn);
}
