/*
 * Intercepts each WebView navigation. A URL with needlogin=1 opens LoginActivity for a result with
 * request code 100, and any other URL is loaded in the same view.
 */
package com.jalvadex.mxep.ui.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvadex.mxep.ui.accounts.LoginActivity;

public class MyWebViewClient extends WebViewClient {
    private Activity activity;
    public MyWebViewClient(Activity mActivity){
        activity = mActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // A missing parameter counts as 0, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        int needlogin = uri.getQueryParameter("needlogin") == null ? 0 : Integer.parseInt(uri.getQueryParameter("needlogin"));
        // needlogin=1 时先打开登录页
        if (needlogin == 1) {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), 100);
        } else {
            view.loadUrl(url);
        }
        // Returning true stops the WebView from handling the URL itself.
        return true;
    }
}
