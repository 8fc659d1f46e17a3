/*
 * Shows a paged list of PointModel entries from MineApi.getPointLog, 15 per page, for the type
 * given to newInstance. It reloads from page 1 whenever a PointEvent is posted on the default
 * EventBus. onCreateView registers the fragment, builds the adapter and loads page 1, and
 * onDestroyView unregisters it, so events are handled only while a view exists. Refresh, load-more
 * and events all go through the shared page field and getData. Its reply replaces the list for
 * page 1 and appends later pages.
 */
package com.jalvadex.mxep.ui.mine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.event.PointEvent;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.points.PointModel;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link IntegralFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IntegralFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rvList;
    private SwipeRefreshLayout swipeLayout;
    private int type;
    private BaseQuickAdapter<PointModel> mAdapter;
    /**
     * Next page to request, counted from 1. A PointEvent also resets it to 1 through onRefresh,
     * which can cut short a load-more in flight.
     */
    protected int page = 1;

    public static IntegralFragment newInstance(int type) {
        IntegralFragment fragment = new IntegralFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public IntegralFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_integral, container, false);

        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Registration happens once per view, matched by the unregister in onDestroyView. That
        // keeps a rebuilt view from registering the same fragment twice, which EventBus rejects
        // with an exception.
        EventBus.getDefault().register(this);
        // initAdapter reads rvList's parent for the empty view and sets mAdapter, which every
        // reply writes into, so it runs before the first load.
        initAdapter();
        onRefresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<PointModel>(R.layout.list_item_dreamcurrency, null) {
            @Override
            protected void convert(BaseViewHolder helper, PointModel item) {
                helper.setText(R.id.tv_name, item.getRemark());
                helper.setText(R.id.tv_date, item.getCreate_time());
                // Type 1 rows get the plus format and any other type gets the minus format. Both
                // are filled with the entry's points.
                if (type==1) {
                    helper.setText(R.id.tv_num, String.format(getResources().getString(R.string.format_plus_point), item.getPoints()));
                } else {
                    helper.setText(R.id.tv_num, String.format(getResources().getString(R.string.format_sub_point), item.getPoints()));
                }
            }

        };
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false);
        mAdapter.setEmptyView(emptyView);
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.openLoadMore(15);
        rvList.addOnItemTouchListener(new OnItemChildLongClickListener() {
            @Override
            public void SimpleOnItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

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
        // getData sends the raised page; onFail lowers it again if this request fails.
        page++;
        getData();
    }

    private void getData() {
        // The page asked for. A reply to a page given up since, for a refresh or a PointEvent, is
        // dropped, and a failed page is asked for again by the next load-more.
        final int asked = page;
        RetrofitUtils.getInstance().create(MineApi.class).getPointLog(page, 15, type).enqueue(new BaseCallback<ApiModel<BasePage<PointModel>>>() {
            @Override
            protected void onSuccess(ApiModel<BasePage<PointModel>> response) {
                // Example: page 2 is loading when a PointEvent arrives, and onRefresh sets page to
                // 1. The page-2 reply sees asked 2 and is dropped, and the page-1 reply fills the
                // list.
                if (asked != page) {
                    return;
                }
                if (page == 1) {
                    mAdapter.setNewData(response.getResult().getData());
                } else {
                    mAdapter.addData(response.getResult().getData());
                }
                // When page reaches total_pages, for example page 5 of 5, loadComplete ends
                // load-more.
                if (response.getResult().getTotal_pages() <= page) {
                    mAdapter.loadComplete();
                }
                swipeLayout.setRefreshing(false);
            }

            @Override
            protected void onFail(String msg) {
                // Example: page 4 fails, page goes back to 3, and the next load-more asks for 4
                // again. A failed page 1 leaves page at 1.
                if (asked == page && page > 1) {
                    page--;
                }
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Delivered on the main thread, so onRefresh and the adapter update that follows stay on the
     * UI thread whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(PointEvent event) {
        onRefresh();
    }
}
