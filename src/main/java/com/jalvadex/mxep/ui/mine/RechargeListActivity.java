/*
 * Shows the user's recharge history as a paged list that refreshes on a swipe and loads more at
 * its end. onCreate sets up the layout and the adapter, then calls getData. getData fetches one
 * page of 15 records on the io scheduler and delivers it on the main thread, replacing the rows
 * for page 1 and appending them otherwise. The page counter and the refresh and load-more
 * callbacks are not declared here, so they come from BaseActivity, with this activity registered
 * as their listener. An options-menu item opens RechargeActivity.
 */
package com.jalvadex.mxep.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.recharge.RechargeModel;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.RechargeApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.DividerItemDecoration;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 充值记录
 */
public class RechargeListActivity extends BaseActivity {
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private BaseQuickAdapter<RechargeModel> adapter;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_list);
        ButterKnife.bind(this);
        setTitle(R.string.pay_record);
        swipeLayout.setOnRefreshListener(this);

        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Draws a divider in the activity background colour between the vertical rows.
        rvList.addItemDecoration(
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.color.activity_bg, 5));
        initAdapter();
        getData();
    }

    private void initAdapter() {
        // Starts with no data, so rows appear only once getData delivers a page; each row shows
        // the description, creation time, status label and the money value formatted through
        // format_yuan.
        adapter = new BaseQuickAdapter<RechargeModel>(R.layout.list_item_recharge_log, null) {
            @Override
            protected void convert(BaseViewHolder helper, RechargeModel item) {
                helper.setText(R.id.tv_name, item.getDesc());
                helper.setText(R.id.tv_date, item.getCreate_time());
                helper.setText(R.id.tv_status, item.getStatus_label());
                helper.setText(R.id.tv_price, String.format(getResources().getString(R.string.format_yuan), item.getMoney()));
            }
        };
        // Shown while the adapter holds no rows; it is inflated with the RecyclerView's parent for
        // layout params but not attached to it.
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false));
        adapter.openLoadAnimation();
        rvList.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
        // Uses the same page size of 15 as the request in getData; keep the two values in step.
        adapter.openLoadMore(15);
        rvList.addOnItemTouchListener(new OnItemChildLongClickListener() {
            @Override
            public void SimpleOnItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    @Override
    protected void getData() {
        // A failed request or a non-zero err_code leaves the rows as they were, and both
        // onCompleted and onError only stop the refresh spinner.
        RetrofitUtils.getInstance().create(RechargeApi.class)
                .getRechargeLog(page, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<RechargeModel>>>() {
                    @Override
                    public void onCompleted() {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<RechargeModel>> basePageApiModel) {
                        if (basePageApiModel.getErr_code() == 0) {
                            // Page 1 replaces the rows, as after a refresh, and later pages append
                            // to them.
                            if (page == 1) {
                                adapter.setNewData(basePageApiModel.getResult().getData());
                            } else {
                                adapter.addData(basePageApiModel.getResult().getData());
                            }
                            // With total_pages 3, page 2 gives 3 <= 2, which is false, so
                            // load-more stays open; page 3 gives 3 <= 3, so loadComplete is
                            // called.
                            if (basePageApiModel.getResult().getTotal_pages() <= page) {
                                adapter.loadComplete();
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String recharge = getResources().getString(R.string.recharge);
        // Menu.FIRST is the id that onOptionsItemSelected checks to open RechargeActivity, and the
        // item shows in the action bar when there is room.
        MenuItem add = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, recharge);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == Menu.FIRST) {
            startActivity(new Intent(this, RechargeActivity.class));
        }
        // The base handler still runs for every item, the recharge item included.
        return super.onOptionsItemSelected(item);
    }
}
