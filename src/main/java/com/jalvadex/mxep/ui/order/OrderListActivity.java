/*
 * Builds one OrderFragment page per title in order_tabs. TitledFragmentPagerAdapter pairs each
 * title with its page, and the TabLayout follows the pager.
 */
package com.jalvadex.mxep.ui.order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.TitledFragmentPagerAdapter;
import com.jalvadex.mxep.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买记录：全部(type 0)、待支付(1)、待发货(2)、待收货(3)、已完成(4)。
 * OrderFragment 自己 startActivityForResult，结果经 FragmentActivity 转回给它。
 */
public class OrderListActivity extends BaseActivity {
    @BindView(R.id.toolbar_tab)
    TabLayout toolbarTab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        setTitle(R.string.buy_record);
        final String[] titles = getResources().getStringArray(R.array.order_tabs);
        List<Fragment> pages = new ArrayList<>();
        // The type is the title's index, starting at 0, so the array's order must match the type
        // list above: the fifth title gets type 4.
        for (int i = 0; i < titles.length; i++) {
            pages.add(OrderFragment.newInstance(i));
        }
        viewPager.setAdapter(new TitledFragmentPagerAdapter(getSupportFragmentManager(), titles, pages));
        toolbarTab.setupWithViewPager(viewPager);
    }
}
