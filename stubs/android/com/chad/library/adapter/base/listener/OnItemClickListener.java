// Stand-in for BaseRecyclerViewAdapterHelper's listener.OnItemClickListener (com.chad.library, 1.x API).
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** Row taps arrive at {@link #SimpleOnItemClick}; the other calls may be overridden. */
public abstract class OnItemClickListener extends SimpleClickListener {

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SimpleOnItemClick(adapter, view, position);
    }

    public abstract void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position);
}
