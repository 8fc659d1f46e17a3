/*
 * Shows the installed version name and offers logout only when a user is logged in. Logging out
 * posts LogoutEvent and then closes the screen.
 */
package com.jalvadex.mxep.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import org.greenrobot.eventbus.EventBus;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.event.LogoutEvent;
import com.jalvadex.mxep.helper.AppHelper;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.ui.base.BaseActivity;

/**
 * 设置：显示当前版本；登录时可退出登录。
 */
public class SettingActivity extends BaseActivity {
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.btn_logout)
    Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.title_setting);
        tvVersion.setText(AppHelper.getAppInfo().getVersionName());
        // Checked once, in onCreate only; the button is not shown or hidden again while the screen
        // stays open.
        btnLogout.setVisibility(LoginHelper.isLogin() ? View.VISIBLE : View.GONE);
    }

    /**
     * 退出登录（推送别名随之清空），通知 MineFragment 重画后返回
     */
    @OnClick(R.id.btn_logout)
    void onLogout() {
        LoginHelper.logout();
        // Posted after LoginHelper.logout() has run, so the logout has already taken place when
        // the event is delivered.
        EventBus.getDefault().post(new LogoutEvent());
        closeActivity();
    }
}
