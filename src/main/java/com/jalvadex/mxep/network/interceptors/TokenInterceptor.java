/*
 * Reads the err_code field of every response body and, for two specific codes, refreshes the
 * stored auth and sends the request once more. The body is fully buffered and read from a clone,
 * so the caller can still consume the first response when no refresh happens. The refresh is a
 * synchronous AccountApi call through a separate Retrofit instance. Its result is stored through
 * LoginHelper, then the original request is rebuilt with the new access_token query parameter and
 * proceeds again down the chain.
 */
package com.jalvadex.mxep.network.interceptors;

import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.UserAuth;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TokenInterceptor implements Interceptor {
    /**
     * Fallback charset when the response has no Content-Type or its Content-Type names no charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response originalResponse = chain.proceed(request);
        ResponseBody responseBody = originalResponse.body();
        BufferedSource source = responseBody.source();
        // Buffer the entire body.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        // Reading from a clone leaves the buffered bytes in place, so the body handed back to the
        // caller is still complete.
        String bodyString = buffer.clone().readString(charset);

        // Stays 0 when the body is not JSON or has no integer err_code; the stack trace is printed
        // and the response passes through.
        int err_code=0;
        try {
            err_code = new JSONObject(bodyString).getInt("err_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only these two err_code values start a refresh; every other value, including the 0 left
        // by a failed parse, returns the first response untouched.
        if (err_code == 20001 || err_code == 20002) {
            // When no user is logged in, the refresh call is sent with an empty token.
            String refresh_token = "";
            if (LoginHelper.isLogin()) {
                refresh_token = LoginHelper.getUserAuth().getRefresh_token();
            }

            // No OkHttp client is set, so Retrofit builds a default one; the refresh request
            // therefore does not pass through this interceptor again.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(RetrofitUtils.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            Call<ApiModel<UserAuth>> call = retrofit.create(AccountApi.class).refreshToken(refresh_token);
            // Runs synchronously on the thread already executing the intercepted call, so that
            // call waits for the refresh.
            ApiModel<UserAuth> newToken = call.execute().body();
            // A refresh answered with an HTTP error has no body: the first answer is returned as it
            // came, and the stored auth is kept.
            if (newToken == null) {
                return originalResponse;
            }
            LoginHelper.setUserAuth(newToken.getResult());

            // Example: /x?access_token=old&a=1 first becomes /x?a=1, then gets the new token
            // appended as /x?a=1&access_token=new.
            HttpUrl.Builder builder = request.url().newBuilder().removeAllQueryParameters("access_token");
            // The whole URL text is searched, so a refresh_token anywhere in it suppresses adding
            // the new access_token.
            if (LoginHelper.isLogin() && builder.toString().indexOf("refresh_token") == -1) {
                builder.addQueryParameter("access_token", LoginHelper.isLogin() ? LoginHelper.getUserAuth().getAccess_token() : "");
            }
            Request finalRequest = request.newBuilder()
                    .url(builder.build())
                    .build();
            // The first response is closed before proceeding again, so its body and connection are
            // released instead of leaking.
            originalResponse.body().close();
            //使用更新后的token
            return chain.proceed(finalRequest);

        }
        return originalResponse;
    }
}
