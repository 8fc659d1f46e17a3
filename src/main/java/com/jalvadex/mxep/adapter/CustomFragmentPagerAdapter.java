/*
 * Serves a fixed list of fragments to a pager and builds custom tab views that show a title and a
 * stat line.
 */
package com.jalvadex.mxep.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvadex.android.framework.utils.ArithUtils;
import com.jalvadex.mxep.R;

import java.util.List;

public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

    private String[] TITLES = null;
    private List<Fragment> fragments;
    private Context context;

    public CustomFragmentPagerAdapter(Context context, FragmentManager fm, List<Fragment> list, String[] TITLES) {
        super(fm);
        this.fragments = list;
        this.TITLES=TITLES;
        this.context=context;
    }

    @Override
    public Fragment getItem(int pos) {
        return fragments.get(pos);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No title comes from here; tab text is set through getTabView instead.
        return null;
    }

    @Override
    public int getCount() {
        // Page count follows the titles array, so the fragment list needs at least as many
        // entries, or getItem goes out of range.
        return TITLES.length;
    }

    public View getTabView(int pos, double totalCommission, int invitationCount){
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_invite, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_desc);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(TITLES[pos]);
        // Tab 0 shows the total commission through ArithUtils.formatPrice; every other tab shows
        // the invitation count.
        if(pos==0){
            tv.setText(String.format(context.getString(R.string.format_commission), ArithUtils.formatPrice(totalCommission)));
        }else{
            tv.setText(String.format(context.getString(R.string.format_invitation_count), invitationCount));
        }
        return view;
    }
}
