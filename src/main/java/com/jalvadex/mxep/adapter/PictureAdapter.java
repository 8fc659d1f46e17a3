/*
 * Feeds a ViewPager with one inflated page per picture URI, adding each page view to the container
 * and removing it again when the pager drops it.
 */
package com.jalvadex.mxep.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;

import java.util.List;

/**
 * 商品图片轮播：每页一张图片，pictures 为图片地址。
 */
public class PictureAdapter extends PagerAdapter {

    private List<String> pictures;
    private LayoutInflater inflater;

    public PictureAdapter(Context context, List<String> pictures) {
        this.pictures = pictures;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Page count follows the list as it is at each call.
        return pictures.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching so the view can be added explicitly below.
        View imageLayout = inflater.inflate(R.layout.activity_banner, container, false);
        SimpleDraweeView imageView = (SimpleDraweeView) imageLayout.findViewById(R.id.fresco_image);
        imageView.setImageURI(Uri.parse(pictures.get(position)));
        // Index 0 puts the page first in child order; the pager positions pages by layout, not by
        // child order.
        container.addView(imageLayout, 0);
        // The view itself is the page key that isViewFromObject and destroyItem receive.
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page view to its key, which is the same view object.
        return view.equals(object);
    }
}
