/*
 * Loads the server's discover entries into a list of image and name rows and opens an entry's link
 * on tap. The first load runs once the activity exists, and a pull to refresh repeats the same
 * request. The adapter starts empty and has its data replaced by each successful response.
 */
package com.jalvadex.mxep.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.discover.DiscoverBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.DiscoverApi;
import com.jalvadex.mxep.utils.UriUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 发现：服务端配置的入口列表（名称和图片），点击按链接打开（网页或应用内页面）。
 */
public class DiscoverFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private BaseQuickAdapter<DiscoverBean> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        // Binds the annotated views before they are used below.
        ButterKnife.bind(this, view);
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        initAdapter();
        return view;
    }

    /**
     * The first load waits until the activity is created; onCreateView has already set up the
     * adapter it fills.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData();
    }

    private void initAdapter() {
        // Starts with null data; getData supplies the list.
        mAdapter = new BaseQuickAdapter<DiscoverBean>(R.layout.list_item_discover, null) {
            @Override
            protected void convert(BaseViewHolder helper, DiscoverBean item) {
                SimpleDraweeView draweeView = helper.getView(R.id.iv_pic);
                // The thumbnail string is parsed as a URI for the image view.
                draweeView.setImageURI(Uri.parse(item.getThumb()));
                helper.setText(R.id.tv_name, item.getName());
            }
        };
        rvList.setAdapter(mAdapter);
        // Taps are caught by an item touch listener on the RecyclerView; the position is read from
        // the adapter so it matches the shown row.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                DiscoverBean bean = mAdapter.getItem(position);
                // Passes the entry's link together with its name to UriUtils, which chooses how to
                // open it.
                UriUtils.openUri(getContext(), bean.getLink(), bean.getName());
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull to refresh runs the same request as the first load.
        getData();
    }

    private void getData() {
        // The request runs on the io scheduler and its results arrive on the main thread, where
        // the views are changed.
        RetrofitUtils.getInstance().create(DiscoverApi.class)
                .getDiscovers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<DiscoverBean>>>() {
                    @Override
                    public void onCompleted() {
                        // The spinner stops on both completion and error, so it never stays on,
                        // even when err_code is non-zero.
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<DiscoverBean>> apiModel) {
                        // A non-zero err_code leaves the current list unchanged.
                        if (apiModel.getErr_code() == 0) {
                            // Replaces the whole list instead of appending, so a refresh shows
                            // only the latest entries.
                            mAdapter.setNewData(apiModel.getResult().getData());
                        }
                    }
                });
    }
}
