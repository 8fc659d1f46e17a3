/*
 * Declares two read-only resale calls: a paged resale list and one resale by id.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.resale.ResaleBean;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ResaleApi {

    @GET("resales")
    Observable<ApiModel<BasePage<ResaleBean>>> getResales(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * The id fills the {resale_id} path segment, so 7 requests resales/7.
     */
    @GET("resales/{resale_id}")
    Observable<ApiModel<ResaleBean>> getResaleDetail(@Path("resale_id") int resale_id);
}
