package com.jalvadex.mxep.ui.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.TitledFragmentPagerAdapter;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.mine.fragment.SnatchFragment;

import java.util.ArrayList;
import java.util.List;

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
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            pages.add(SnatchFragment.newInstance(i));
        }
        viewPager.setAdapter(new TitledFragmentPagerAdapter(getSupportFragmentManager(), titles, pages));
        toolbarTab.setupWithViewPager(viewPager);
    }
}
