/*
 * Retrofit endpoint that fetches app control parameters as an AppSplash, returned as an Observable
 * that sends its request when subscribed.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.AppSplash;

import retrofit2.http.GET;

import rx.Observable;

public interface AppApi {
    @GET("control/params")
    Observable<ApiModel<AppSplash>> getAppControl();
}
