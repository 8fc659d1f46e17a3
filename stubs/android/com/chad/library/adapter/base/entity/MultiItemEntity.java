// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (com.chad.library, 1.x API).
package com.chad.library.adapter.base.entity;

/** An item that names its row type for a BaseMultiItemQuickAdapter. */
public interface MultiItemEntity {
    int getItemType();
}
