/*
 * Shows the member's points from cached user info, two pages of points history, and exchange
 * buttons. A tap fetches the exchange ratio first and only then opens the matching exchange
 * screen. The activity listens on EventBus from creation to destruction, so a UserInfoEvent
 * updates the shown points.
 */
package com.jalvadex.mxep.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvadex.android.framework.utils.NumberUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.TitledFragmentPagerAdapter;
import com.jalvadex.mxep.event.UserInfoEvent;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.UserInfo;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.mine.fragment.IntegralFragment;
import com.jalvadex.mxep.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分：当前积分、积分与梦想币互换的入口，获得明细(type 1)和使用明细(type 2)。
 */
public class IntegralActivity extends BaseActivity {
    @BindView(R.id.tv_points)
    TextView tvPoints;
    @BindView(R.id.toolbar_tab)
    TabLayout toolbarTab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        setTitle(R.string.my_integral);
        // Reads cached data only; no request is made here.
        showPoints();
        final String[] titles = getResources().getStringArray(R.array.integral_tabs);
        List<Fragment> pages = new ArrayList<>();
        // Each tab's page gets type position plus one: with two titles, tab 0 loads type 1 and tab
        // 1 loads type 2. The number of tabs follows the string array.
        for (int i = 0; i < titles.length; i++) {
            pages.add(IntegralFragment.newInstance(i + 1));
        }
        viewPager.setAdapter(new TitledFragmentPagerAdapter(getSupportFragmentManager(), titles, pages));
        toolbarTab.setupWithViewPager(viewPager);
        // Registered here and unregistered in onDestroy, so events arrive even while the activity
        // is in the background.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showPoints() {
        UserInfo userInfo = LoginHelper.getUserInfo();
        // When not logged in or without user info, the text keeps its layout value.
        if (LoginHelper.isLogin() && userInfo != null) {
            tvPoints.setText(String.valueOf(userInfo.getPoints()));
        }
    }

    /**
     * 取当前兑换比例，作为 "exchangeRatio" 交给兑换页
     */
    @OnClick({R.id.btn_exchange_dream_money, R.id.btn_exchange_integral})
    void onExchange(View v) {
        // The dream-money button opens ExchangeDreamMoneyActivity; the other bound button opens
        // ExchangeIntegralActivity.
        final Class<?> cls = v.getId() == R.id.btn_exchange_dream_money
                ? ExchangeDreamMoneyActivity.class : ExchangeIntegralActivity.class;
        // Passing this to BaseCallback shows a progress dialog until the ratio request ends.
        RetrofitUtils.getInstance().create(MineApi.class).getPointExchangeRatio()
                .enqueue(new BaseCallback<ApiModel<String>>(this) {
                    @Override
                    protected void onSuccess(ApiModel<String> response) {
                        Intent intent = new Intent(IntegralActivity.this, cls);
                        // The ratio arrives as a string: "10" gives 10, while null or non-numeric
                        // text gives 0.
                        intent.putExtra("exchangeRatio", NumberUtils.toInt(response.getResult(), 0));
                        startActivity(intent);
                    }

                    @Override
                    protected void onFail(String msg) {
                        // Failures show the server's or network's message as a toast, and no
                        // screen opens.
                        ToastUtils.getInstance().show(msg);
                    }
                });
    }

    /**
     * 兑换成功后 MineFragment 重新取用户信息，存入 LoginHelper 后发出此事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfo(UserInfoEvent event) {
        // Re-reads points from LoginHelper and does not use the event's contents.
        showPoints();
    }
}
