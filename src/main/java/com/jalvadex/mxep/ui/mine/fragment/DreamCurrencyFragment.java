/*
 * Shows a paged list of BalanceLog entries fetched from MineApi.getBalanceLog, 15 per page, for
 * the type passed to newInstance. onCreateView builds the list and calls onRefresh. Pulling down
 * calls onRefresh again, and reaching the end of the list calls onLoadMoreRequested. Both set the
 * shared page field and call getData. Its callback replaces the list for page 1, appends later
 * pages, and ends load-more on the last page. The callback reads page again when the reply
 * arrives, so page is the state that ties each reply to its request.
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
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BalanceLog;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.utils.DividerItemDecoration;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DreamCurrencyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DreamCurrencyFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rvList;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Sent with each request and used to pick the row format; it stays 0 when the fragment was
     * built without arguments.
     */
    private int type;
    private BaseQuickAdapter<BalanceLog> mAdapter;
    /**
     * Next page to request, counted from 1: onRefresh resets it, onLoadMoreRequested raises it,
     * and a failed load-more lowers it again.
     */
    protected int page = 1;

    public static DreamCurrencyFragment newInstance(int type) {
        DreamCurrencyFragment fragment = new DreamCurrencyFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public DreamCurrencyFragment() {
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
        View view = inflater.inflate(R.layout.fragment_dream_currency, container, false);

        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.color.divider, 0));
        // initAdapter must run after rvList is found, because it reads rvList's parent for the
        // empty view. It must also run before onRefresh, because the reply writes into mAdapter.
        initAdapter();
        onRefresh();
        return view;
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<BalanceLog>(R.layout.list_item_dreamcurrency, null) {
            @Override
            protected void convert(BaseViewHolder helper, BalanceLog item) {
                helper.setText(R.id.tv_name, item.getRemark());
                helper.setText(R.id.tv_date, item.getCreate_time());
                // Type 1 rows use the plus format; every other type, 0 included, uses the minus
                // format. Both are filled with the entry's money.
                if (type==1) {
                    helper.setText(R.id.tv_num, String.format(getResources().getString(R.string.format_plus_point), item.getMoney()));
                } else {
                    helper.setText(R.id.tv_num, String.format(getResources().getString(R.string.format_sub_point), item.getMoney()));
                }
            }

        };
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false);
        mAdapter.setEmptyView(emptyView);
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // 15 is the same page size that getData asks the server for.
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
        page++;
        getData();
    }

    private void getData() {
        // The page asked for. A reply to a page given up since, for a refresh, is dropped, and a
        // failed page is asked for again by the next load-more.
        final int asked = page;
        RetrofitUtils.getInstance().create(MineApi.class).getBalanceLog(page, 15, type).enqueue(new BaseCallback<ApiModel<BasePage<BalanceLog>>>() {
            @Override
            protected void onSuccess(ApiModel<BasePage<BalanceLog>> response) {
                // Example: page 3 is loading when the user pulls to refresh, so page becomes 1.
                // The page-3 reply carries asked 3 and returns here without touching the list, and
                // the page-1 reply replaces the list.
                if (asked != page) {
                    return;
                }
                if (page == 1) {
                    mAdapter.setNewData(response.getResult().getData());
                } else {
                    mAdapter.addData(response.getResult().getData());
                }
                // Example: with total_pages 4, the reply for page 4 calls loadComplete and
                // load-more ends. A result with 0 pages ends it on page 1.
                if (response.getResult().getTotal_pages() <= page) {
                    mAdapter.loadComplete();
                }
                // A dropped reply returns before this line, so the newer request's callback clears
                // the spinner instead.
                swipeLayout.setRefreshing(false);
            }

            @Override
            protected void onFail(String msg) {
                // Example: page 3 fails, page drops to 2, and the next load-more raises it to 3
                // again. Page 1 is not lowered, and a stale failure leaves page as the newer
                // request set it.
                if (asked == page && page > 1) {
                    page--;
                }
                swipeLayout.setRefreshing(false);
            }
        });
    }
}
