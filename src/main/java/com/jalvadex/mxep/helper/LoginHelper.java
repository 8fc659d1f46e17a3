/*
 * Keeps the signed-in user's auth and profile in static fields and mirrors them as JSON in
 * preferences under the keys auth and info. init restores both from preferences and must run
 * before the getters mean anything. setUserAuth and setUserInfo update memory and storage, and
 * setUserInfo also registers the mobile number as the push alias. logout clears memory, the alias
 * and both stored strings.
 */
package com.jalvadex.mxep.helper;

import android.text.TextUtils;

import com.jalvadex.android.framework.utils.GsonUtils;
import com.jalvadex.android.framework.utils.PreferenceUtils;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.MXEPApplication;
import com.jalvadex.mxep.jpush.PushSet;
import com.jalvadex.mxep.model.account.UserAuth;
import com.jalvadex.mxep.model.account.UserInfo;

public class LoginHelper {
    private static String USER_AUTH = "auth";
    private static String USER_INFO = "info";
    private static UserAuth mUserAuth;
    private static UserInfo mUserInfo;

    public static void init() {
        String authStr = PreferenceUtils.getString(USER_AUTH, "");
        // An empty stored auth means signed out, so any stored info is dropped as well, even if
        // present.
        if (TextUtils.isEmpty(authStr)) {
            PreferenceUtils.edit().remove(USER_AUTH).apply();
            PreferenceUtils.edit().remove(USER_INFO).apply();
        } else {
            mUserAuth = GsonUtils.fromJson(authStr, UserAuth.class);
            if (mUserAuth != null) {
                setUserAuth(mUserAuth);
            }
            // Info is read only when auth was stored, so a profile is never restored without a
            // token.
            String infoStr = PreferenceUtils.getString(USER_INFO, "");
            if (!TextUtils.isEmpty(infoStr)) {
                mUserInfo = GsonUtils.fromJson(infoStr, UserInfo.class);
                if (mUserInfo != null) {
                    setUserInfo(mUserInfo);
                }
            }

        }
    }

    public static UserAuth getUserAuth() {
        return mUserAuth;
    }

    public static UserInfo getUserInfo() {
        return mUserInfo;
    }

    public static boolean isLogin() {
        // True only when auth is non-null and its access token passes both the isBlank and isEmpty
        // checks.
        return !(mUserAuth == null || StringUtils.isBlank(mUserAuth.getAccess_token())
                || TextUtils.isEmpty(mUserAuth.getAccess_token()));
    }

    /**
     * 设置用户登录信息
     *
     * @param userAuth
     */
    public static void setUserAuth(UserAuth userAuth) {
        // The field is replaced even by null or a tokenless auth, but only an auth passing the
        // isLogin checks is persisted, so storage can keep an older auth than memory holds.
        mUserAuth = userAuth;
        if (!(mUserAuth == null || StringUtils.isBlank(mUserAuth.getAccess_token())
                || TextUtils.isEmpty(mUserAuth.getAccess_token()))) {
            PreferenceUtils.edit().putString(USER_AUTH, GsonUtils.toJson(userAuth)).apply();
        }
    }

    /**
     * 设置用户信息
     */
    public static void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            mUserInfo = userInfo;
            PushSet.getInstace(MXEPApplication.getInstance()).setAlias(userInfo.getMobile());
            PreferenceUtils.edit().putString(USER_INFO, GsonUtils.toJson(userInfo)).apply();
        }
    }

    /**
     * 跳出登录
     */
    public static void logout() {
        mUserAuth = null;
        mUserInfo = null;
        PushSet.getInstace(MXEPApplication.getInstance()).setEmptyAlias();
        // commit writes synchronously, unlike the apply calls elsewhere; the empty string is what
        // init reads as signed out.
        PreferenceUtils.edit().putString(USER_AUTH, "").commit();
        PreferenceUtils.edit().putString(USER_INFO, "").commit();
    }
}
