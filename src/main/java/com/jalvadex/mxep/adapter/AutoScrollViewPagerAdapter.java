/*
 * Supplies banner pages to a ViewPager from a list of carousel entries. Each page shows the
 * entry's picture and opens its link when tapped. The inflated page view is itself the key object,
 * which is why isViewFromObject compares by equality and destroyItem removes it directly.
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
import com.jalvadex.mxep.model.home.CarouseBean;
import com.jalvadex.mxep.utils.UriUtils;

import java.util.List;

public class AutoScrollViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<CarouseBean> activitys;
    private LayoutInflater inflater;

    public AutoScrollViewPagerAdapter(Context context, List<CarouseBean> activitys) {
        this.context = context;
        this.activitys = activitys;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activitys.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = activitys.get(position).getPic();

        View imageLayout = inflater.inflate(R.layout.activity_banner, container, false);
        SimpleDraweeView imageView = (SimpleDraweeView) imageLayout.findViewById(R.id.fresco_image);
        // Fresco's ratio is width over height, so a banner 1080 px wide is about 574 px high.
        imageView.setAspectRatio(1.88f);
        imageView.setImageURI(Uri.parse(url));

        container.addView(imageLayout, 0);

        imageView.setOnClickListener(v -> {
            // Looks the entry up at tap time, so it follows the list's contents at that moment,
            // not at page creation.
            CarouseBean carouseBean=activitys.get(position);
            UriUtils.openUri(context, carouseBean.getLink(), carouseBean.getName());
        });

        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
