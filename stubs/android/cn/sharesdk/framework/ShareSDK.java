// Stand-in for ShareSDK's ShareSDK entry point (sign-in and share service, not rebuilt).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static Context appContext;
    private static final Map<String, Platform> platforms = new HashMap<>();

    /** Must come before a Platform signs in: its local account is kept in this app's storage. */
    public static synchronized void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    static synchronized Context context() {
        return appContext;
    }

    /** The platform of that name (Wechat.NAME, QQ.NAME or any other), one per name. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) platform = new Wechat();
            else if (QQ.NAME.equals(name)) platform = new QQ();
            else platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
