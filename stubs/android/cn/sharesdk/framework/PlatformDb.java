// Stand-in for ShareSDK's PlatformDb (sign-in and share service, not rebuilt): the local account
// a Platform signs in with.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One local account per platform, made on the first sign-in and kept in this app's storage:
 * a user id, a nickname and an icon URL that stay the same, and a token new at each sign-in.
 * Before a sign-in (or before ShareSDK.initSDK) the values are null.
 */
public class PlatformDb {

    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    private SharedPreferences prefs() {
        Context context = ShareSDK.context();
        return context == null ? null : context.getSharedPreferences("sharesdk_stand_in", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(platformName + "." + key, null);
    }

    /** Makes the account if there is none yet, and gives it a new token. */
    synchronized void signIn() {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor edit = prefs.edit();
        String userId = get("userId");
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            edit.putString(platformName + ".userId", userId)
                    .putString(platformName + ".userName", platformName + "用户" + userId.substring(0, 6))
                    .putString(platformName + ".userIcon", "https://avatar.example/" + platformName + "/" + userId + ".png");
        }
        edit.putString(platformName + ".token", UUID.randomUUID().toString().replace("-", "")).commit();
    }

    public String getUserId() {
        return get("userId");
    }

    public String getUserName() {
        return get("userName");
    }

    public String getUserIcon() {
        return get("userIcon");
    }

    public String getToken() {
        return get("token");
    }
}
