package com.jalvadex.mxep.network;

import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.network.interceptors.TokenInterceptor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app. The server is BASE_URL, which the system property
 * "mxep.api.url" may point elsewhere (for example at a local server).
 */
public class RetrofitUtils {
    public static final String BASE_URL = System.getProperty("mxep.api.url", "https://api.service.example/");
    private static Retrofit retrofit;
    private static OkHttpClient client;

    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(getClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * 带 access_token 的客户端: a logged-in member's token replaces any access_token in the query,
     * except on refresh_token requests; TokenInterceptor refreshes an expired one.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        if (LoginHelper.isLogin() && request.url().toString().indexOf("refresh_token") == -1) {
                            HttpUrl url = request.url().newBuilder()
                                    .removeAllQueryParameters("access_token")
                                    .addQueryParameter("access_token", LoginHelper.getUserAuth().getAccess_token())
                                    .build();
                            request = request.newBuilder().url(url).build();
                        }
                        return chain.proceed(request);
                    })
                    .addInterceptor(new TokenInterceptor())
                    .build();
        }
        return client;
    }
}
