package com.jalvadex.mxep.adapter;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.ui.wishlist.FillinWishlistActivity;

import java.util.List;

/**
 * 心愿单图片格：图片为 "file://<path>"，未满时最后一格是 "drawable://<资源id>" 的添加图。
 * 图片格带删除按钮，调用 FillinWishlistActivity.deletePhoto。
 */
public class GridAdapter extends QuickAdapter<String> {
    private static final String DRAWABLE = "drawable://";

    private final FillinWishlistActivity activity;
    /**
     * When false, the last list item is taken to be the add tile.
     */
    private final boolean isFull;

    public GridAdapter(List<String> list, FillinWishlistActivity activity, Boolean isFull) {
        super(activity, R.layout.grid_item_wishlist_picture, list);
        this.activity = activity;
        this.isFull = isFull;
    }

    @Override
    protected void convert(final BaseAdapterHelper helper, String item) {
        // With isFull false and 4 items, only position 3 is the add tile.
        boolean addTile = !isFull && helper.getPosition() == getCount() - 1;
        Uri uri = item.startsWith(DRAWABLE)
                ? UriUtil.getUriForResourceId(Integer.parseInt(item.substring(DRAWABLE.length())))
                : Uri.parse(item);
        ((SimpleDraweeView) helper.getView(R.id.sdv_img)).setImageURI(uri);
        helper.setVisible(R.id.tv_delete, !addTile);
        // The position is read when the tap happens, so a recycled cell reports the item it
        // currently shows.
        helper.setOnClickListener(R.id.tv_delete, v -> activity.deletePhoto(helper.getPosition()));
    }
}
