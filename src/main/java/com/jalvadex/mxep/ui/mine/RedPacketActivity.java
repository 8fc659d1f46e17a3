/*
 * Builds one RedpacketFragment page per title in redpacket_tabs. TitledFragmentPagerAdapter pairs
 * each title with its page, and the TabLayout follows the pager.
 */
package com.jalvadex.mxep.ui.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.TitledFragmentPagerAdapter;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.mine.fragment.RedpacketFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的红包：可使用(type 1)、已使用(2)、已过期(3)
 */
public class RedPacketActivity extends BaseActivity {
    @BindView(R.id.toolbar_tab)
    TabLayout toolbarTab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet);
        setTitle(R.string.my_redpacket);
        final String[] titles = getResources().getStringArray(R.array.redpacket_tabs);
        List<Fragment> pages = new ArrayList<>();
        // Types start at 1, not 0: three titles produce pages of type 1, 2 and 3 in title order.
        for (int i = 0; i < titles.length; i++) {
            pages.add(RedpacketFragment.newInstance(i + 1));
        }
        viewPager.setAdapter(new TitledFragmentPagerAdapter(getSupportFragmentManager(), titles, pages));
        toolbarTab.setupWithViewPager(viewPager);
    }
}
