/*
 * Callback pair: register with a user profile, or log in with a URL and parameter map, each
 * returning a boolean.
 */
package com.jalvadex.mxep.interfaces;

import com.jalvadex.mxep.model.account.UserInfo;

import java.util.HashMap;

public interface OnLoginListener {
    boolean onRegister(UserInfo userInfo);
    boolean onLogin(String loginUrl, HashMap<String, Object> data);
}
