// Stand-in for BaseRecyclerViewAdapterHelper's listener.OnItemChildLongClickListener
// (com.chad.library, 1.x API).
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** Long presses on a row's registered children arrive at {@link #SimpleOnItemChildLongClick}. */
public abstract class OnItemChildLongClickListener extends SimpleClickListener {

    @Override
    public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        SimpleOnItemChildLongClick(adapter, view, position);
    }

    public abstract void SimpleOnItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
}
