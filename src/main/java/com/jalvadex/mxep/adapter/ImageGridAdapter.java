/*
 * Binds album image items into a grid of Fresco views.
 */
package com.jalvadex.mxep.adapter;

import android.app.Activity;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.album.ImageItem;

import java.io.File;
import java.util.List;

/**
 * 相册里的图片格：有缩略图时显示缩略图，否则显示原图。
 */
public class ImageGridAdapter extends QuickAdapter<ImageItem> {

    public ImageGridAdapter(Activity activity, List<ImageItem> list) {
        super(activity, R.layout.list_item_image, list);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, ImageItem item) {
        String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
        ((SimpleDraweeView) helper.getView(R.id.sdv_img)).setImageURI(Uri.fromFile(new File(path)));
    }
}
