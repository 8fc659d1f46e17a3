/*
 * Shows past draw results for one auction as a paged list with pull-to-refresh and load-more.
 * onCreate reads the auction id, a status and a date_sn from the launching Intent, builds the
 * adapter, then calls getData. getData fetches the history in pages of 15 on an IO thread and
 * handles the reply on the main thread. The inherited page field decides whether a reply replaces
 * the list or extends it, and the activity itself is registered as both the refresh and the
 * load-more listener.
 */
package com.jalvadex.mxep.ui.goods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.AnnounceBean;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.GoodsApi;
import com.jalvadex.mxep.ui.base.BaseActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 往期揭晓
 */

public class AnnouncedActivity extends BaseActivity {


    @BindView(R.id.tv_orderno)
    TextView tvOrderno;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;

    /**
     * Auction whose history is requested; it stays 0 when the Intent has no auctionId, because the
     * current value is passed as the default.
     */
    private int auctionId;
    private BaseQuickAdapter<AnnounceBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announced);
        setTitle(R.string.announced);

        Intent intent = getIntent();
        auctionId = intent.getIntExtra("auctionId",auctionId);
        int status = intent.getIntExtra("status",0);
        String date_sn = intent.getStringExtra("date_sn");
        // The period header is shown only for status 2; for any other status date_sn is read but
        // not used.
        if(status==2){
            tvOrderno.setText(String.format(getResources().getString(R.string.format_announced_date_sn),date_sn));
            tvOrderno.setVisibility(View.VISIBLE);
        }

        initAdapter();

        getData();
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<AnnounceBean>(R.layout.list_item_announced,null) {
            @Override
            protected void convert(BaseViewHolder helper, AnnounceBean item) {
                SimpleDraweeView image = helper.getView(R.id.sdv_avatar);
                Uri uri = Uri.parse(item.getAvatar());
                image.setImageURI(uri);

                helper.setText(R.id.tv_orderno,String.format(getResources().getString(R.string.format_announced_item),item.getDate_sn(),item.getReward_time()));
                helper.setText(R.id.tv_lucky,String.format(getResources().getString(R.string.format_winner_name),item.getWinner()));
                helper.setText(R.id.tv_people_num,String.format(getResources().getString(R.string.format_winner_join_count),item.getJoined_count()));
                helper.setText(R.id.tv_fortuna,String.format(getResources().getString(R.string.format_winner_reward_sn),item.getReward_sn()));
            }
        };
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Inflated against the RecyclerView's parent without attaching, so the view gets that
        // parent's layout params while the adapter decides where it goes.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup)rvList.getParent(), false));
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // Uses the same page size of 15 that getData requests.
        mAdapter.openLoadMore(15);
    }

    @Override
    protected void getData() {
        RetrofitUtils.getInstance().create(GoodsApi.class)
                .getAuctionHistory(auctionId,page, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<AnnounceBean>>>() {
                    @Override
                    public void onCompleted() {
                        // Both completion and error stop the spinner, so the user can pull again
                        // after a failed request.
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<AnnounceBean>> basePageApiModel) {

                        // Page 1 is a refresh and replaces the list; any later page is appended to
                        // the rows already shown.
                        if(page==1) {
                            mAdapter.setNewData(basePageApiModel.getResult().getData());
                        }else{
                            mAdapter.addData(basePageApiModel.getResult().getData());
                        }
                        // Load-more is closed once the current page reaches the server's page
                        // count. With total_pages 3, pages 1 and 2 leave it open and page 3 ends
                        // it; a total of 0 ends it on the first page.
                        if(basePageApiModel.getResult().getTotal_pages()<=page){
                            mAdapter.loadComplete();
                        }

                    }
                });
    }
}
