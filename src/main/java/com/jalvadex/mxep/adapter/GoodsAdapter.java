/*
 * Binds two kinds of rows, chosen by each item's view type: a header with the item name and a
 * tappable link area, and a participation record row.
 */
package com.jalvadex.mxep.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.auction.AuctionBean;

import java.util.List;

public class GoodsAdapter extends BaseMultiItemQuickAdapter<AuctionBean> {

    private Context cxt;
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    public GoodsAdapter(Context context, List data) {
        super(data);
        cxt=context;
        addItemType(TYPE_LEVEL_0, R.layout.view_header_announct);
        addItemType(TYPE_LEVEL_1, R.layout.list_item_participation_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, AuctionBean data) {
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                // Registers the child view with the adapter's item-child click listener, so
                // whoever set that listener handles the taps.
                helper.addOnClickListener(R.id.layout_to_announce);
                helper.setText(R.id.tv_name,data.getName());
                if(data.getStatus()==2){
                }else if(data.getStatus()==3){
                }
                break;
            case TYPE_LEVEL_1:
                // Both fields are fixed text and are not taken from the bean.
                helper.setText(R.id.tv_name,"梦想者1号").setText(R.id.tv_desc,"参与了 8 人次  2016-08-20 16:36:58");
                break;
        }
    }
}
