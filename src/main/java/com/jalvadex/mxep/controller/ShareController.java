/*
 * Opens a share panel activity with the share content packed into Intent extras. When the panel
 * later calls share with a chosen index, the content is read back from that panel's own launching
 * Intent and sent through ShareSDK to the matching platform. The two public methods run on
 * different Activity instances: openShare on the caller's screen and share on the panel. The extra
 * keys title, text, targetUrl and media must therefore match in both places. Platform results
 * arrive on a listener and are shown as toasts on the main thread.
 */
package com.jalvadex.mxep.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.jalvadex.mxep.model.UmengShareBean;
import com.jalvadex.mxep.ui.ShareActivity;
import com.jalvadex.mxep.utils.ToastUtils;

import java.util.HashMap;

/**
 * 分享：openShare 打开分享面板（ShareActivity），面板上选中的平台经 share(position) 通过 ShareSDK 分享。
 */
public class ShareController {

    /**
     * 分享面板各项对应的平台，顺序同面板：微信、朋友圈、QQ、新浪微博、QQ空间
     */
    private static final String[] PLATFORMS = {Wechat.NAME, "WechatMoments", QQ.NAME, "SinaWeibo", "QZone"};

    /**
     * Serves as the context for ShareSDK and the panel Intent. In share it must be the panel
     * itself, because the content is read from its getIntent.
     */
    private final Activity activity;

    public ShareController(Activity activity) {
        this.activity = activity;
        // ShareSDK is initialised here, so the getPlatform call in share finds an initialised SDK.
        ShareSDK.initSDK(activity);
    }

    /**
     * 打开分享面板，分享内容随 Intent 带过去
     */
    public void openShare(UmengShareBean bean) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("title", bean.getTitle());
        intent.putExtra("text", bean.getText());
        intent.putExtra("targetUrl", bean.getTargetUrl());
        intent.putExtra("media", bean.getMedia());
        activity.startActivity(intent);
    }

    /**
     * 在分享面板（activity 为 ShareActivity）上选中第 position 项：把面板收到的内容分享到该平台，结果以提示告知
     */
    public void share(int position) {
        Intent data = activity.getIntent();
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(data.getStringExtra("title"));
        params.setText(data.getStringExtra("text"));
        params.setUrl(data.getStringExtra("targetUrl"));
        params.setImageUrl(data.getStringExtra("media"));

        // The listener callbacks are not assumed to run on the UI thread, so each toast is posted
        // to a handler bound to the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        // position indexes PLATFORMS directly and must be 0 to 4. For example, 2 selects QQ.NAME,
        // while 5 would throw ArrayIndexOutOfBoundsException before anything is shared.
        Platform platform = ShareSDK.getPlatform(PLATFORMS[position]);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                handler.post(() -> ToastUtils.getInstance().show("分享成功"));
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                handler.post(() -> ToastUtils.getInstance().show("分享失败"));
            }

            @Override
            public void onCancel(Platform platform, int action) {
                handler.post(() -> ToastUtils.getInstance().show("分享已取消"));
            }
        });
        platform.share(params);
    }
}
