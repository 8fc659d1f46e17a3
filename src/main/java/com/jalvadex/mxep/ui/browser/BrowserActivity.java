/*
 * Shows either a remote page or a caller-supplied HTML fragment in a WebView under the base title
 * bar. The static launchers put a title and a type in the intent, 2 for a URL and 1 for HTML text.
 * onCreate reads them, loads the content and sets the title. Navigation goes through
 * MyWebViewClient, page titles and progress through the inner chrome client, and downloads go to
 * an external ACTION_VIEW intent.
 */
package com.jalvadex.mxep.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;

import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.ui.SplashActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;

import java.util.Map;

/**
 * Intent数据：title标题<br>
 * URL地址(url)或HTML内容(description)<br>
 */

public class BrowserActivity extends BaseActivity implements WebViewClientHandle {
    /**
     * Intent key for the content type. onCreate treats 2 as a URL and any other value, including
     * the default 0, as HTML from the description extra.
     */
    public static final String PARAMETER_TYPE = "h5url";  //1:传递HTML，2:传递URL
    public static final String PARAMETER_TITLE = "title";  //标题

    @BindView(R.id.webview)
    WebView webview;
    private static final String mimeType = "text/html";
    private static final String encoding = "utf-8";
    private int param;
    private String path;
    private String titleName;

    public static void launchDesc(Context context, String title, String s) {
        Intent intent = new Intent();
        intent.putExtra("description", s);
        intent.putExtra(PARAMETER_TITLE, title);
        intent.putExtra(PARAMETER_TYPE, 1);
        // NEW_TASK lets the launchers start the screen from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, BrowserActivity.class);
        context.startActivity(intent);
    }
    public static void launchUrl(Context context, String title, String url){
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra(PARAMETER_TITLE, title);
        intent.putExtra(PARAMETER_TYPE, 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, BrowserActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new MyWebViewClient(this));
        webview.setWebChromeClient(new MyWebChromeClient());
        webview.setDownloadListener(new MyWebViewDownLoadListener());

        WebSettings webSettings = webview.getSettings();
        //设置可以运行JS脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);


        // 接收数据，初始化地址
        Intent intent = getIntent();
        // 可打开的地址
        path = intent.getStringExtra("url");

        param = intent.getIntExtra(PARAMETER_TYPE, 0);
        // 标题
        titleName = intent.getStringExtra(PARAMETER_TITLE);
        String intentExtra = intent.getStringExtra("description");
        // Description HTML is loaded only when the type is not 2 and the text is not blank.
        // Otherwise the WebView stays empty.
        if (param == 2) {
            loadUrl();
        } else if (!StringUtils.isBlank(intentExtra)) {
            // Prepending this style makes every img fill the view width, so inline images scale to
            // the screen.
            String css = "<style type=\"text/css\">img{width:100%}</style>";
            String mFormatData = css + intentExtra;
            webview.loadDataWithBaseURL(null, mFormatData, mimeType, encoding, null);
        }
        setTitle(titleName);
        // A title equal to the simple name "SplashActivity", in any letter case, hides both the
        // title layout and the toolbar.
        if (SplashActivity.class.getSimpleName().equalsIgnoreCase(titleName)){
            this.setHideTitle();
        }
    }


    /**
     * 向服务器请求url地址
     *
     */
    private void loadUrl() {

        String url = path;
        if (path.indexOf("http:") != -1 || path.indexOf("https:") != -1) {
            url = path;
        }
        // Adds the platform parameter with ? or &, depending on whether the URL already has a
        // query. "a/b" becomes "a/b?platform=android" and "a/b?x=1" becomes
        // "a/b?x=1&platform=android". A logged-in user's access token is appended after it.
        StringBuffer urlBuffer = new StringBuffer();
        if (url.indexOf("?") == -1) {
            urlBuffer.append(url);
            urlBuffer.append("?platform=android");
        } else {
            urlBuffer.append(url);
            urlBuffer.append("&platform=android");
        }
        if (LoginHelper.isLogin()) {
            urlBuffer.append("&access_token=" + (LoginHelper.isLogin() ? LoginHelper.getUserAuth().getAccess_token() : ""));
        }
        webview.loadUrl(urlBuffer.toString());
    }


    @Override
    public void onUrlLoading(int index, Map<String, String> value) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press goes to closeActivity rather than WebView history, while repeated key
        // events fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.closeActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The intent title wins, and the page's own title is used only when none was passed.
            if (StringUtils.isBlank(titleName)) {
                setTitle(title);
            } else {
                setTitle(titleName);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At full progress the base overlay container is hidden so the WebView is visible.
            if (newProgress == 100) {
                layoutMain.setVisibility(View.GONE);
            }
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Download links are handed to whatever app handles ACTION_VIEW for the URL instead of
            // being fetched by the WebView.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            BrowserActivity.this.startActivity(intent);
        }
    }
}
