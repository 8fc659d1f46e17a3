// Stand-in for the JPush push service's TagAliasCallback. The push service is not rebuilt.
package cn.jpush.android.api;

import java.util.Set;

/** The answer to JPushInterface.setAlias / setTags; code 0 is success. */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
