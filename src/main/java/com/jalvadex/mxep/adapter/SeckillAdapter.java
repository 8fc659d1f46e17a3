/*
 * Supplies the seckill session pages and their tab views. Fragments and titles are set after
 * construction and must line up by index. getTabView builds each tab's custom view, and the two
 * changeTab methods flip that view's selected state so its appearance follows selection.
 */
package com.jalvadex.mxep.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvadex.mxep.R;

import java.util.List;

/**
 * 秒杀场次：每个场次一页，标题为“开始时间\n状态”，标签为两行文字的自定义视图。
 */
public class SeckillAdapter extends FragmentPagerAdapter {

    /**
     * Null until setFragments, which getCount reports as zero pages.
     */
    private List<Fragment> fragments;
    /**
     * Indexed by page position, in step with fragments.
     */
    private List<String> titles;
    private Context context;

    public SeckillAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A count of zero before setFragments keeps the pager empty.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * 场次标签的视图，文字颜色随选中状态变化
     */
    public View getTabView(int position) {
        // With a null root the layout's root params are not applied; TabLayout supplies its own.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_seckill, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(titles.get(position));
        return view;
    }

    public void changeTabSelect(TabLayout.Tab tab) {
        // Needs a tab whose custom view came from getTabView; otherwise getCustomView returns
        // null. The selected state drives the view's state-based styling.
        tab.getCustomView().setSelected(true);
    }

    public void changeTabNormal(TabLayout.Tab tab) {
        tab.getCustomView().setSelected(false);
    }
}
