/*
 * Shows a paged list of coupons for the user to choose from and returns the tapped one to the
 * calling screen. onCreate sets up the list and adapter, then loads the first page through
 * getData. Each response either replaces the list (page 1) or is appended to it, and loading more
 * stops once the last page is reached. Pull-to-refresh and load-more events go to the activity
 * itself, and both sides use a page size of 15. Tapping an item finishes the activity with result
 * code 103 and the coupon as an extra.
 */
package com.jalvadex.mxep.ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.coupons.CouponModel;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.ui.base.BaseActivity;

public class CouponActivity extends BaseActivity {


    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Shared by the row binder, the click handler and the network callback; it starts with no
     * data, so the empty view shows until a page arrives.
     */
    private BaseQuickAdapter<CouponModel> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setTitle(R.string.red_pageket_select);
        // The activity itself is passed as the refresh listener; the load-more listener below is
        // passed the same way.
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before getData, because the response callback writes into
        // mAdapter.
        initAdapter();
        getData();
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<CouponModel>(R.layout.list_item_redpacket, null) {
            @Override
            protected void convert(BaseViewHolder helper,CouponModel item) {
                String foramt=getResources().getString(R.string.format_redpacket_date);
                // The amount is cut to a whole number, not rounded: 12.9 shows as "12".
                helper.setText(R.id.tv_denomination, String.valueOf(new Double(item.getDenomination()).intValue()));
                helper.setText(R.id.tv_title,item.getTitle());
                // A blank start date becomes an empty string, so only the end date fills the
                // format; the end date is passed in as it is.
                helper.setText(R.id.tv_date, String.format(foramt, StringUtils.isBlank(item.getStart_date())?"":item.getStart_date(),item.getEnd_date()));
               helper.setText(R.id.tv_desc,item.getDesc());
               // Only enable == 1 gets the orange background; any other value gets gray.
               helper.setBackgroundRes(R.id.layout_item,item.getEnable()==1? R.drawable.img_red_couponbg_orange:R.drawable.img_red_couponbg_gray);
            }
        };
        // Inflated against the list's parent without being attached, so the adapter can show it
        // when it has no items.
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false));
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // 15 matches the page size sent in getCoupons, so the two must change together.
        mAdapter.openLoadMore(15);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem can yield null here, so nothing is returned unless a coupon was found.
                CouponModel couponModel= mAdapter.getItem(position);
                if(couponModel!=null){
                    // Hand the chosen coupon back to the caller
                    Intent intent = new Intent();
                    intent.putExtra(CouponModel.class.getSimpleName(), couponModel);
                    // The caller must check result code 103 and read the extra under the key
                    // "CouponModel", the class's simple name.
                    setResult(103, intent);
                    finish();
                }
            }
        });
    }
    @Override
    protected void getData() {
        super.getData();
        // Asks for the current page with 15 items per page; the third argument is sent as 1.
        RetrofitUtils.getInstance().create(MineApi.class)
                .getCoupons(page,15,1)
                .enqueue(new BaseCallback<ApiModel<BasePage<CouponModel>>>() {
                    @Override
                    protected void onSuccess(ApiModel<BasePage<CouponModel>> response) {
                        // Page 1 replaces the list, as after a refresh; any later page is
                        // appended.
                        if (page == 1) {
                            mAdapter.setNewData(response.getResult().getData());
                        } else {
                            mAdapter.addData(response.getResult().getData());
                        }
                        // Load-more stops once the last page is reached: with 3 total pages, page
                        // 2 still allows more, while page 3 ends it.
                        if (response.getResult().getTotal_pages() <= page) {
                            mAdapter.loadComplete();
                        }
                        // The spinner is stopped on both success and failure so a refresh never
                        // stays stuck.
                        swipeLayout.setRefreshing(false);
                    }
                    @Override
                    protected void onFail(String msg) {
                        swipeLayout.setRefreshing(false);
                    }
                });

    }
}
