/*
 * Shows the paged list of participation records for one auction round, whose id arrives in the
 * intent. getData fetches 15 records per page for that id. Page 1 replaces the rows and later
 * pages are appended. Load-more stops once the reported total_pages is reached. The swipe layout
 * and the load-more listener are both wired to the activity itself, so refresh and paging go
 * through the same getData call.
 */
package com.jalvadex.mxep.ui.goods;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.GoodsRecordBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.GoodsApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.DividerItemDecoration;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 参与记录
 */
public class RecordListActivity extends BaseActivity {
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;

    /**
     * Sent unchanged with every page request; all pages belong to this one id.
     */
    private int auction_date_id;
    private BaseQuickAdapter<GoodsRecordBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        setTitle(R.string.participation_records);
        // When the extra is absent, the default is the field's current value, 0.
        auction_date_id = getIntent().getIntExtra("auction_date_id", auction_date_id);
        swipeLayout.setOnRefreshListener(this);
        rvList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.color.divider, 1));
        initAdapter();
        getData();
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<GoodsRecordBean>(R.layout.list_item_goods_record, null) {
            @Override
            protected void convert(BaseViewHolder helper, GoodsRecordBean item) {
                SimpleDraweeView image = helper.getView(R.id.sdv_avatar);
                // A blank avatar sets a null URI instead of parsing an empty string.
                image.setImageURI(StringUtils.isBlank(item.getAvatar()) ? null : Uri.parse(item.getAvatar()));
                helper.setText(R.id.tv_nickname, item.getNickname());
                // Fills the shared format string with the joined count and then the join time, in
                // that order.
                helper.setText(R.id.tv_joined, String.format(getResources().getString(R.string.format_goods_joined_count_time), item.getJoined_count(), item.getJoined_time()));
            }
        };
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The empty view is attached once here, so it shows whenever the adapter holds no rows.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false));
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // The threshold 15 matches the page size requested in getData.
        mAdapter.openLoadMore(15);
    }

    @Override
    protected void getData() {
        RetrofitUtils.getInstance().create(GoodsApi.class)
                .getAuctionRecords(auction_date_id, page, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<GoodsRecordBean>>>() {

                    @Override
                    public void onCompleted() {
                        // Both completion and error stop the refresh spinner; an error leaves the
                        // rows already shown in place.
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<GoodsRecordBean>> basePageApiModel) {
                        // Page 1 replaces the whole list, so a pull-to-refresh drops stale rows
                        // instead of duplicating them.
                        if (page == 1) {
                            mAdapter.setNewData(basePageApiModel.getResult().getData());
                        } else {
                            mAdapter.addData(basePageApiModel.getResult().getData());
                        }
                        // With total_pages 2, the reply for page 2 calls loadComplete and no
                        // further page is requested.
                        if (basePageApiModel.getResult().getTotal_pages() <= page) {//即：当前页码和总页数相等时，禁用加载更多功能。
                            mAdapter.loadComplete();
                        }
                    }

                });
    }
}
