/*
 * Shows a paged list of CouponModel entries from MineApi.getCoupons, 15 per page, for the type
 * passed to newInstance; the type also styles every row. onCreateView builds the adapter and loads
 * page 1. Pull-to-refresh restarts from page 1 and reaching the end loads the next page, both
 * through the shared page field and getData. The reply replaces the list for page 1, appends later
 * pages, and ends load-more once page reaches total_pages.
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
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.coupons.CouponModel;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RedpacketFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RedpacketFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rvList;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Sent with each request and used by convert to style rows. It is 0 when no arguments were
     * given.
     */
    private int type;
    private BaseQuickAdapter<CouponModel> mAdapter;
    protected int page = 1;

    public static RedpacketFragment newInstance(int type) {
        RedpacketFragment fragment = new RedpacketFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public RedpacketFragment() {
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
        View view = inflater.inflate(R.layout.fragment_redpacket, container, false);

        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        // initAdapter needs rvList already set, because it reads its parent for the empty view.
        // mAdapter must also exist before the first reply arrives.
        initAdapter();
        // Starts from page 1, also when the pager builds this page's view again.
        onRefresh();
        return view;
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<CouponModel>(R.layout.list_item_redpacket, null) {
            @Override
            protected void convert(BaseViewHolder helper, CouponModel item) {
                String foramt = getResources().getString(R.string.format_redpacket_date);
                // Shows the denomination without its fraction, because intValue truncates: 50.9
                // shows as 50.
                helper.setText(R.id.tv_denomination, String.valueOf(new Double(item.getDenomination()).intValue()));
                helper.setText(R.id.tv_title, item.getTitle());
                // A blank start date is replaced with "", so the format gets an empty first date
                // rather than the blank value. The end date is passed as it is.
                helper.setText(R.id.tv_date, String.format(foramt, StringUtils.isBlank(item.getStart_date()) ? "" : item.getStart_date(), item.getEnd_date()));
                helper.setText(R.id.tv_desc, item.getDesc());
                // Type 1 rows get the orange background and every other type gets the gray one.
                // The two badges below show only for types 3 and 2, so type 1 rows show neither.
                helper.setBackgroundRes(R.id.layout_item, type==1 ? R.drawable.img_red_couponbg_orange : R.drawable.img_red_couponbg_gray);
                helper.setVisible(R.id.img_red_expired,type==3);
                helper.setVisible(R.id.img_red_used,type==2);
            }

        };
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false);
        mAdapter.setEmptyView(emptyView);
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.openLoadMore(15);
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
        RetrofitUtils.getInstance().create(MineApi.class)
                .getCoupons(page, 15, type)
                .enqueue(new BaseCallback<ApiModel<BasePage<CouponModel>>>() {
            @Override
            protected void onSuccess(ApiModel<BasePage<CouponModel>> response) {
                // Example: page 2 is loading when the list is refreshed, so page becomes 1. The
                // page-2 reply sees asked 2 and returns, leaving the list and the spinner to the
                // page-1 reply.
                if (asked != page) {
                    return;
                }
                if (page == 1) {
                    mAdapter.setNewData(response.getResult().getData());
                } else {
                    mAdapter.addData(response.getResult().getData());
                }
                // For example, with total_pages 1 the first reply already ends load-more.
                if (response.getResult().getTotal_pages() <= page) {
                    mAdapter.loadComplete();
                }
                swipeLayout.setRefreshing(false);
            }

            @Override
            protected void onFail(String msg) {
                // Example: page 2 fails, page returns to 1, and the next load-more asks for page 2
                // again. Only pages above 1 are lowered.
                if (asked == page && page > 1) {
                    page--;
                }
                swipeLayout.setRefreshing(false);
            }
        });
    }
}
