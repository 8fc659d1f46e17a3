// Stand-in for ShareSDK's Platform (sign-in and share service, not rebuilt). Signing in completes
// with a local account of the platform (see PlatformDb), so the app's own third-party login runs;
// sharing completes with what was shared. Nothing leaves the device.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 2;
    public static final int ACTION_SHARE = 3;

    /** What to share: title, text, link and picture. */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }
    }

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in with the local account; onComplete carries its id, nickname and icon. */
    public void authorize() {
        answer(ACTION_AUTHORIZING, null);
    }

    /** Signs in if needed; onComplete carries the account's id, nickname and icon. */
    public void showUser(String account) {
        answer(ACTION_USER_INFOR, null);
    }

    /** Shares; onComplete carries what was shared. */
    public void share(ShareParams params) {
        answer(ACTION_SHARE, new HashMap<>(params.values));
    }

    private void answer(final int action, final HashMap<String, Object> shared) {
        final PlatformActionListener l = listener;
        new Thread(() -> {
            if (shared == null && ShareSDK.context() == null) {
                if (l != null) l.onError(this, action, new IllegalStateException("ShareSDK.initSDK was not called"));
                return;
            }
            HashMap<String, Object> res = shared;
            if (res == null) {
                db.signIn();
                res = new HashMap<>();
                res.put("id", db.getUserId());
                res.put("nickname", db.getUserName());
                res.put("icon", db.getUserIcon());
            }
            if (l != null) l.onComplete(this, action, res);
        }, "ShareSDK-" + name).start();
    }
}
