/*
 * Retrofit Observable that fetches a page of discover entries; it sends no page or size
 * parameters.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.discover.DiscoverBean;

import retrofit2.http.GET;

import rx.Observable;

public interface DiscoverApi {

    @GET("discovers")
    Observable<ApiModel<BasePage<DiscoverBean>>> getDiscovers();


}
