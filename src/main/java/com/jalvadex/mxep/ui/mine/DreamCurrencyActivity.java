/*
 * Shows the logged-in user's dream currency balance above a two-tab pager, with a button that
 * opens RechargeActivity. onCreate first sets up the pager, then the button listener, and fills in
 * the balance only when LoginHelper reports a login and returns user info. The inner adapter holds
 * two DreamCurrencyFragment pages built with arguments 1 and 2. The pager and the TabLayout each
 * listen to the other, so swiping and tapping a tab stay in step.
 */
package com.jalvadex.mxep.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.account.UserInfo;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.mine.fragment.DreamCurrencyFragment;

import java.util.ArrayList;

/**
 * 梦币充值
 */
public class DreamCurrencyActivity extends BaseActivity {
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.btn_recharge)
    Button btnRecharge;
    @BindView(R.id.toolbar_tab)
    TabLayout toolbarTab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Tab titles from the dream_currency array; getPageTitle indexes it by page position, so it
     * needs at least as many entries as there are fragments (two).
     */
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_currency);
        setTitle(R.string.my_dream_currency);
        initData();
        initListener();
        UserInfo userInfo = LoginHelper.getUserInfo();
        if (LoginHelper.isLogin() && userInfo != null) {
            tvBalance.setText(String.valueOf(userInfo.getBalance()));
        }
    }

    private void initData() {
        titles = getResources().getStringArray(R.array.dream_currency);
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Swiping pages moves the tab indicator, and the next listener makes tab taps switch
        // pages; removing either breaks one direction of the sync.
        viewPager.addOnPageChangeListener(new TabLayout
                .TabLayoutOnPageChangeListener(toolbarTab));
        toolbarTab.setOnTabSelectedListener(new TabLayout
                .ViewPagerOnTabSelectedListener(viewPager));
    }

    private void initListener() {
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DreamCurrencyActivity.this, RechargeActivity.class));
            }
        });
    }

    private class MyAdapter extends FragmentPagerAdapter {
        /**
         * Both pages are created once in the constructor and kept, so getItem hands back these
         * same instances rather than building new ones.
         */
        private ArrayList<Fragment> fragments = new ArrayList<>();

        public MyAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(DreamCurrencyFragment.newInstance(1));
            fragments.add(DreamCurrencyFragment.newInstance(2));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
