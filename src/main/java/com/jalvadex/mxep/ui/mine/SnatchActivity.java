package com.jalvadex.mxep.ui.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.mine.fragment.SnatchFragment;

/**
 * 夺宝记录：全部(type 0)、进行中(1)、已揭晓(2)
 */
public class SnatchActivity extends BaseActivity {
    @BindView(R.id.toolbar_tab)
    TabLayout toolbarTab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snatch);
        setTitle(R.string.snatch_record);
        final String[] titles = getResources().getStringArray(R.array.snatch_tabs);
        // SnatchFragment schedules its timer task in every onCreateView, which may run only once,
        // so every page is kept alive instead of having its view destroyed and re-created.
        viewPager.setOffscreenPageLimit(titles.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SnatchFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        toolbarTab.setupWithViewPager(viewPager);
    }
}
