/*
 * Retrofit Observables for the member's delivery addresses: a paged list, adding one from a field
 * map, and setting a default or deleting one by an id placed in the path.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.Address;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AddressApi {

    //获取收货地址列表
    @GET("members/addresses")
    Observable<ApiModel<BasePage<Address>>> getAddress(@Query("page") int page, @Query("page_size") int size);

    @FormUrlEncoded
    @POST("members/addresses")
    Observable<ApiModel> addAddresses(@FieldMap Map<String, Object> map);

    /**
     * No body is sent and the id goes in the path; for example, id 7 posts to
     * members/addresses/default/7.
     */
    @POST("members/addresses/default/{id}")
    Observable<ApiModel> defaultAddresses(@Path("id") int id);

    @POST("members/addresses/delete/{id}")
    Observable<ApiModel> delAddresses(@Path("id") int id);
}
