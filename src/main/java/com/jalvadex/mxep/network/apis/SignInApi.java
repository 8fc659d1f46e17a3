/*
 * Declares the daily sign-in calls: reading sign-in state and performing one sign-in.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.home.SignIn;

import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface SignInApi {

    @GET("signIn")
    Observable<ApiModel<SignIn>> getSignIn();

    /**
     * Shares the signIn path with getSignIn; only the HTTP method differs.
     */
    @POST("signIn")
    Observable<ApiModel> signIn();
}
