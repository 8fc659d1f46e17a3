/*
 * Sets or clears the JPush alias and tags for this device. The public methods only post messages
 * to a Handler; handleMessage then makes the JPushInterface call, passing the one shared callback,
 * which logs the outcome and, on code 6002, posts the same request again a minute later.
 * getInstace keeps one lazily created instance, so the Context given on the first call is the one
 * used by every later call.
 */
package com.jalvadex.mxep.jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalvadex.mxep.utils.LogHelper;

import java.util.HashSet;
import java.util.Set;

public class PushSet {
    protected static final String TAG = "PushSet";

    private static final int MSG_SET_ALIAS = 1001;

    private static final int MSG_SET_TAGS = 1002;

    private static PushSet pushSet;
    private Context context;

    public PushSet(Context context) {
        this.context = context;
    }

    public static PushSet getInstace(Context context) {
        if (pushSet == null) {
            pushSet = new PushSet(context);
        }
        return pushSet;
    }

    // 设置别名
    public void setAlias(String alias) {
        // Empty aliases are ignored here; clearing goes through setEmptyAlias instead.
        if (!TextUtils.isEmpty(alias)) {
            // 检查 alias 的有效性
            if (JPushUtil.isValidTagAndAlias(alias)) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
            }

        }
    }

    /**
     * 别名置空
     */
    public void setEmptyAlias() {

        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, ""));

    }

    public void setEmptyTag() {
        // The empty string becomes an empty tag set, which clears the tags.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, ""));
    }

    // 设置标签
    public void setTags(String tag) {
        // An empty tag is ignored here; setEmptyTag is the way to clear tags.
        if (!TextUtils.isEmpty(tag)) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tag));
        }
    }

    /**
     * Shared by alias and tag requests: code 0 is success, 6002 schedules a retry, and any other
     * code is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    break;
                case 6002: // 设置超时，60秒后重试
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogHelper.getInstace().i(TAG, logs);
                    LogHelper.getInstace().i(TAG, "alias:" + alias);
                    // Resends the failed call after 1000 * 60 = 60,000 ms: the alias, or else the
                    // tags (one tag, or none to clear them).
                    mHandler.sendMessageDelayed(alias != null
                            ? mHandler.obtainMessage(MSG_SET_ALIAS, alias)
                            : mHandler.obtainMessage(MSG_SET_TAGS, tags.isEmpty() ? "" : tags.iterator().next()),
                            1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
            // On 6002 the timeout text was already logged above, so it appears in the log twice.
            LogHelper.getInstace().i(TAG, logs);
        }
    };

    /**
     * new Handler() with no Looper binds to the Looper of the thread that builds this instance, so
     * it must be created on a thread that has one, such as the main thread; messages then run
     * there in posting order.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogHelper.getInstace().i(TAG, "alias name:" + msg.obj);
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAlias(context, (String) msg.obj,
                            mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    LogHelper.getInstace().i(TAG, "tags name:" + msg.obj);
                    // Each message builds a set of at most one tag.
                    Set<String> tag = new HashSet<String>();
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        tag.add((String) msg.obj);
                    }
                    JPushInterface.setTags(context, tag, mAliasCallback);
                    break;

                default:
                    LogHelper.getInstace().i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

}
