/*
 * Reports page start and end to Umeng analytics, using the class's simple name as the page name.
 */
package com.jalvadex.mxep.ui.base;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * Fragment 基类，BaseActivity 的对应：页面统计以类名为页面名。
 */
public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name, so every resume opens a page span
        // that the next pause closes.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
