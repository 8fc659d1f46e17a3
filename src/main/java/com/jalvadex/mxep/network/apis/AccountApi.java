/*
 * Retrofit interface declaring the member account endpoints: registration, password recovery,
 * mobile and third-party login, token refresh, profile fetch, and binding or updating the mobile,
 * password, gender, nickname and avatar. Form-encoded POSTs send each @Field as a key in the
 * request body, and the one GET sends the access token as a query parameter. Methods returning an
 * rx Observable issue the request when subscribed; those returning a retrofit Call run only
 * through execute or enqueue. registerCaptcha and registerByPassword both take a register_token,
 * and getSmsCode and registerCaptcha both reply with a RegisterResult.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.RegisterResult;
import com.jalvadex.mxep.model.account.UserAuth;
import com.jalvadex.mxep.model.account.UserInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface AccountApi {

    //普通注册
    @FormUrlEncoded
    @POST("members/register/mobile")
    Observable<ApiModel<RegisterResult>> getSmsCode(@Field("mobile") String mobile);

    /**
     * verification is sent as typed, so leading zeros survive. For example, a typed 0123 goes out
     * as 0123.
     */
    @FormUrlEncoded
    @POST("members/register/captcha")
    Observable<ApiModel<RegisterResult>> registerCaptcha(@Field("register_token") String registerToken, @Field("verification") String verification);


    /**
     * Returns a Call rather than an Observable, so the caller runs it directly; password and
     * repeat_password are both sent as given, with no local check that they match.
     */
    @FormUrlEncoded
    @POST("members/register/password")
    Call<ApiModel<UserAuth>> registerByPassword(@Field("openid") String openid, @Field("password") String password, @Field("register_token") String registerToken, @Field("registration_id") String registrationId, @Field("repeat_password") String repeatPassword);


    //忘记密码
    @FormUrlEncoded
    @POST("members/find/password/captcha")
    Observable<ApiModel> getCaptchaForgetPassword(@Field("mobile") String mobile);

    /**
     * Here captcha is a String, as verification is in registerCaptcha, so leading zeros survive.
     */
    @FormUrlEncoded
    @POST("members/find/password")
    Call<ApiModel> forgetPassword(@Field("mobile") String mobile, @Field("password") String password, @Field("captcha") String captcha);


    // 使用手机号码+密码登录
    @FormUrlEncoded
    @POST("members/login")
    Observable<ApiModel<UserAuth>> mobileLogin(@Field("mobile") String mobile, @Field("openid") String openid, @Field("password") String password, @Field("registration_id") String registrationId);

    // 使用第三方帐号登录
    @FormUrlEncoded
    @POST("members/oauth/login")
    Observable<ApiModel<UserAuth>> thirdlyLogin(@Field("avatar") String avatar, @Field("nickname") String nickname, @Field("oauth_id") String oauth_id
            , @Field("registration_id") String registrationId, @Field("type") int type);


    // 刷新 Access Token
    @FormUrlEncoded
    @POST("members/refresh_token")
    Call<ApiModel<UserAuth>> refreshToken(@Field("refresh_token") String refreshToken);

    // 获取用户信息
    @GET("members")
    Observable<ApiModel<UserInfo>> getInfo(@Query("access_token") String apiToken);

    //用户更新用户信息
    @FormUrlEncoded
    @POST("members/bind/captcha")
    Call<ApiModel> bindCaptcha(@Field("captcha") String captcha);

    /**
     * The mobile number goes out as a form field that Retrofit URL-encodes.
     */
    @FormUrlEncoded
    @POST("members/bind/mobile")
    Call<ApiModel> bindMobile(@Field("mobile") String mobile);

    /**
     * As in registration, the repeat is sent alongside the password, and any check that they match
     * happens outside this interface.
     */
    @FormUrlEncoded
    @POST("members/bind/password")
    Call<ApiModel> bindPassword(@Field("password") String password, @Field("repeat_password") String repeatPassword);



    /**
     * Gender is sent as an int form value, and what each number means is not defined here.
     */
    @FormUrlEncoded
    @POST("members/gender")
    Call<ApiModel> updateGender(@Field("gender") int gender);

    @FormUrlEncoded
    @POST("members/nickname")
    Call<ApiModel> updateNickName(@Field("nickname") String nickname);

    /**
     * The current password travels with the new one and its repeat in one form body.
     */
    @FormUrlEncoded
    @POST("members/password")
    Call<ApiModel> updatePassword(@Field("new_password") String newPassword, @Field("password") String password, @Field("repeat_password") String repeatPassword);

    /**
     * The avatar is sent as a string field, not as file bytes; multipart uploads go through
     * FileUploadApi.
     */
    @FormUrlEncoded
    @POST("members/avatar")
    Call<ApiModel> updateAvatar(@Field("avatar") String avatar);

    // 快速注册
    @FormUrlEncoded
    @POST("members/register/quick/captcha")
    Observable<ApiModel> getCaptcha(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("members/register/quick")
    Call<ApiModel<UserAuth>> registerV2(@Field("captcha") String captcha, @Field("invitation_code") String invitation_code, @Field("mobile") String mobile, @Field("password") String password, @Field("registration_id") String registrationId);

}
