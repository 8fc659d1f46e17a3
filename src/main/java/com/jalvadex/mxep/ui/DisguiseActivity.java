/*
 * Shows a web page in a WebView, taking the address from the "url" intent extra and adding
 * platform and app name query parameters. The page title becomes the screen title, the layoutMain
 * view is hidden once loading reaches 100 percent, and downloads are handed to another app via
 * ACTION_VIEW. The back key walks the page history first. With no history left, a first press
 * shows a toast, and a second press within 2000 ms kills the process.
 */
package com.jalvadex.mxep.ui;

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

import com.umeng.analytics.MobclickAgent;
import com.jalvadex.android.framework.utils.ActivityStackControlUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.browser.MyWebViewClient;
import com.jalvadex.mxep.ui.browser.WebViewClientHandle;
import com.jalvadex.mxep.utils.ToastUtils;

import java.util.Map;

public class DisguiseActivity extends BaseActivity implements WebViewClientHandle {

    @BindView(R.id.webview)
    WebView webview;
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new MyWebViewClient(this));
        webview.setWebChromeClient(new MyWebChromeClient());
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        WebSettings webSettings = webview.getSettings();
        // JavaScript and DOM storage are both enabled so scripted pages and their local storage
        // work inside the view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        setHideTitle();

        // Precondition: the starting intent must carry a "url" extra, because loadUrl calls
        // indexOf on it.
        String url = getIntent().getStringExtra("url");
        loadUrl(url);
    }

    private void loadUrl(String url) {
        StringBuffer target = new StringBuffer();
        if (url.indexOf("?") == -1) {
            target.append(url).append("?platform=android");
        } else {
            target.append(url).append("&platform=android");
        }
        target.append("&app_name=mxep");

        webview.loadUrl(target.toString());
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                // layoutMain comes from BaseActivity; it is hidden only when progress reports
                // exactly 100.
                layoutMain.setVisibility(View.GONE);
            }
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Nothing is downloaded here; the URL is opened by whichever app handles ACTION_VIEW
            // for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        }
    }

    /**
     * URL actions reported by MyWebViewClient are ignored on this screen.
     */
    @Override
    public void onUrlLoading(int action, Map<String, String> urlParam) {

    }

    //点击2次退出应用
    private void exitApp() {

        // exitTime starts at 0, so the first press always shows the toast. Example: press at time
        // t, then again at t+1500 and the app ends; again at t+2500 instead, and the toast shows
        // once more and the timer restarts.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.getInstance().show(getResources().getString(R.string.again_exit_app));
            exitTime = System.currentTimeMillis();
        } else {
            // Analytics is told the process is ending before every activity is finished and the
            // process exits.
            MobclickAgent.onKillProcess(this);
            ActivityStackControlUtils.finishProgram();
            System.exit(0);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = true;
        // Back is always consumed (handled stays true), so the activity never closes through the
        // default back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                // Repeated events from a held key are ignored, so holding back cannot pass the
                // two-press check.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    exitApp();
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
