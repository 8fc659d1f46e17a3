/*
 * Shows paged in-app messages in a RecyclerView with pull-to-refresh and load-more. The swipe
 * layout and the adapter both take this activity as their listener, and getData reads the page
 * field, so paging depends on how BaseActivity handles those callbacks. Each response replaces the
 * list when page is 1 and appends to it otherwise. Load-more stops once page reaches the server's
 * total page count. Tapping a row opens that message's link through UriUtils.
 */
package com.jalvadex.mxep.ui.profile;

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
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.message.MessageBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ToastUtils;
import com.jalvadex.mxep.utils.UriUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 站内信
 */
public class MessageActivity extends BaseActivity {

    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Created once in initAdapter with no data. Rows arrive only through getData's setNewData and
     * addData calls.
     */
    private BaseQuickAdapter<MessageBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);
        setTitle(R.string.message_center);
        // Passing this means BaseActivity must implement SwipeRefreshLayout.OnRefreshListener.
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));

        initAdapter();

        // The first load runs only after initAdapter, because onNext writes into mAdapter.
        getData();
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<MessageBean>
                (R.layout.list_item_message, null) {
            @Override
            protected void convert(BaseViewHolder helper, MessageBean item) {
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_date, item.getCreate_time());
                helper.setText(R.id.tv_desc, item.getContent());
            }
        };
        // Inflated against the RecyclerView's parent without attaching, so the view gets that
        // parent's layout params while the adapter decides when to show it.
        mAdapter.setEmptyView(LayoutInflater.from(MessageActivity.this)
                .inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false));
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // The 15 here is the same count that getData requests per page.
        mAdapter.openLoadMore(15);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem's result is null-checked before its link is opened.
                MessageBean bean = mAdapter.getItem(position);
                if (bean != null) {
                    UriUtils.openUri(MessageActivity.this, bean.getLink(), "");
                }
            }
        });
    }

    @Override
    protected void getData() {
        // super.getData() runs first, and page is read only after that.
        super.getData();

        // The request runs on the io scheduler and delivers on the main thread, so the callbacks
        // below can touch views directly.
        RetrofitUtils.getInstance().create(MineApi.class)
                .getMessage(page, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<MessageBean>>>() {
                    @Override
                    public void onCompleted() {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                        // The load-more row stops; a pull-to-refresh loads again from page 1.
                        mAdapter.loadComplete();
                        ToastUtils.getInstance().show(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<MessageBean>> basePageApiModel) {
                        // Page 1 replaces the whole list, which a refresh needs, while later pages
                        // append to it.
                        if (page == 1) {
                            mAdapter.setNewData(basePageApiModel.getResult().getData());
                        } else {
                            mAdapter.addData(basePageApiModel.getResult().getData());
                        }
                        // With total_pages of 3, pages 1 and 2 leave load-more open and page 3
                        // calls loadComplete. A total of 0 stops at page 1.
                        if (basePageApiModel.getResult().getTotal_pages() <= page) {
                            mAdapter.loadComplete();
                        }
                    }
                });
    }
}
