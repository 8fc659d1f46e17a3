/*
 * Lists past auction results in a two-column grid with pull-to-refresh and paged loading, 14 items
 * per request. The page field drives every request: refresh and the BaseCall callback reset it to
 * 1, load-more increments it, and getData sends it with size to the history API. A first-page
 * result replaces the adapter data and restarts the countdown task, while later pages are
 * appended. The countdown task handed to the adapter is cancelled on pause, recreated on resume,
 * and cancelled when a first page starts loading.
 */
package com.jalvadex.mxep.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.AnnounceAdapter;
import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.auction.AuctionBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AuctionApi;
import com.jalvadex.mxep.ui.goods.AnnounceDetailActivity;
import com.jalvadex.mxep.utils.DisplayUtil;

import io.github.quatenex.countdown.CountDownTask;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 往期揭晓
 * A simple {@link Fragment} subclass.
 * Use the {@link AnnounceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AnnounceFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, BaseCall {

    public static final String TAG = "AnnounceFragment";
    private SwipeRefreshLayout swipeLayout;
    /**
     * Mirrors the adapter data: cleared and refilled on page 1, appended on later pages.
     */
    private List<AuctionBean> mList = new ArrayList<>();
    /**
     * Page size, used in the request, in openLoadMore and in the end-of-data check.
     */
    protected int size = 14;
    /**
     * Page numbers start at 1; this is the page requested most recently.
     */
    private int page = 1;
    private List<Integer> myList = new ArrayList<>();
    private AnnounceAdapter mAdapter;
    private RecyclerView rvList;
    private GridLayoutManager manager;

    public AnnounceFragment() {
        // Required empty public constructor
    }

    public static AnnounceFragment newInstance() {
        AnnounceFragment fragment = new AnnounceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announce, container, false);
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        // The fragment itself handles pull-to-refresh through onRefresh.
        swipeLayout.setOnRefreshListener(this);

        manager = new GridLayoutManager(getContext(), 2);//竖向两列
        rvList.setLayoutManager(manager);


        DisplayUtil.dip2px(2.0F, getContext());
        initAdapter();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has built rvList, swipeLayout and mAdapter,
        // since the callbacks use all three.
        getData();
    }

    private void initAdapter() {
        // The loading view is inflated with rvList's parent so it gets fitting layout params, but
        // it is not attached there.
        View customLoading = getActivity().getLayoutInflater().inflate(R.layout.custom_loading, (ViewGroup) rvList.getParent(), false);
        // The fragment is passed as the BaseCall, so the adapter can call onBasicClick.
        mAdapter = new AnnounceAdapter(getContext(), this);
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // Load-more is enabled with the same page size as the request.
        mAdapter.openLoadMore(size);
        mAdapter.setLoadingView(customLoading);
        // Each click sends the whole AuctionBean and also its auction_date_id and auction_id as
        // separate extras.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                intent.putExtra(AuctionBean.class.getSimpleName(), mAdapter.getItem(position));
                intent.putExtra("auction_date_id", mAdapter.getItem(position).getAuction_date_id());
                intent.putExtra("auction_id", mAdapter.getItem(position).getAuction_id());
                intent.setClass(getContext(), AnnounceDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        getData();
    }

    private void getData() {
        RetrofitUtils.getInstance()
                .create(AuctionApi.class)
                .getHistory(page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<AuctionBean>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // On a first-page load the countdown is stopped before the request; onNext
                        // starts a new one when the data arrives.
                        if (page == 1) {
                            cancelCountDown();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // onCompleted and onError both stop the refresh spinner, so it stops
                        // whichever way the request ends.
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                        // A failed later page is asked for again by the next load-more.
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<AuctionBean>> basePageApiModel) {
                        if (basePageApiModel.getErr_code() == 0) {
                            List<AuctionBean> list = basePageApiModel.getResult().getData();

                            if (page == 1) {
                                mList.clear();
                                mList.addAll(list);

                                // setNewData replaces all rows for page 1, while addData below
                                // appends later pages.
                                mAdapter.setNewData(list);
                                cancelCountDown();
                                startCountDown();//刷新倒计时
                            } else {
                                mList.addAll(list);
                                mAdapter.addData(list);
                            }
                            // The base time is reset after every load, so the countdowns are
                            // measured from when this data arrived.
                            mAdapter.setBaseMillis(CountDownTask.elapsedRealtime());
                            // End of data when total <= page * size: with total 30, page 2 gives
                            // 28 and more can load; page 3 gives 42, so loading stops.
                            if (basePageApiModel.getResult().getTotal() <= basePageApiModel.getResult().getPage() * size) {
                                mAdapter.loadComplete();
                            }
                            myList.clear();
                            for (int i = 0; i < list.size(); i++) {
                                myList.add(i);
                            }
                        } else if (page > 1) {
                            page--;
                        }

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new countdown task is created on each resume, after onPause cancelled the previous
        // one.
        startCountDown();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelCountDown();
    }

    private CountDownTask mCountDownTask;

    private void startCountDown() {
        // Callers cancel any earlier task before this, as onNext and the onPause and onResume pair
        // do, because mCountDownTask is overwritten.
        mCountDownTask = CountDownTask.create();
        mAdapter.setCountDownTask(mCountDownTask);
    }

    private void cancelCountDown() {
        // The adapter drops the task first, then the task is cancelled; the null check covers a
        // cancel before any task was made.
        mAdapter.setCountDownTask(null);
        if (mCountDownTask != null) {
            mCountDownTask.cancel();
        }
    }

    private int period = 40;


    @Override
    public void onBasicClick(Object data) {
        // Any BaseCall callback from the adapter reloads the list from the first page, whatever
        // data it passes.
        page = 1;
        getData();
    }
}
