// Stand-in for ShareSDK's PlatformActionListener (sign-in and share service, not rebuilt).
package cn.sharesdk.framework;

import java.util.HashMap;

/** How a Platform answers authorize, showUser and share; called on a worker thread. */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
