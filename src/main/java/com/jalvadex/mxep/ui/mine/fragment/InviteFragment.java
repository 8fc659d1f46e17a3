/*
 * Shows a paged list of InviteRecord entries, 15 per page, in one of two modes chosen by pos. Pos
 * 0 loads MineApi.getInviteCommission and shows each record's date and commission. Any other pos
 * loads getInviteRecords and shows the invitee and creation time. Each request is an RxJava
 * observable run on an io scheduler, observed on the main thread and handled by a new
 * RecordSubscriber. Refresh resets the shared page field to 1 and load-more raises it. The
 * subscriber replaces the list for page 1, appends later pages and ends load-more on the last
 * page.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.InviteRecord;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.utils.DividerItemDecoration;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String POS = "pos";
    /**
     * Filled by ButterKnife.bind in onCreateView and null until then, like swipeLayout below.
     */
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    private BaseQuickAdapter<InviteRecord> adapter;
    /**
     * 0 selects the commission endpoint and row layout. It is also 0 when no arguments were given.
     */
    private int pos;
    protected int page = 1;

    public InviteFragment() {
        // Required empty public constructor
    }

    public static InviteFragment newInstance(int pos) {
        InviteFragment fragment = new InviteFragment();
        Bundle args = new Bundle();
        args.putInt(POS, pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pos = getArguments().getInt(POS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_invite, container, false);
        // Must run before the next lines, which use the bound rvList and swipeLayout.
        ButterKnife.bind(this, v);
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.color.divider, 0));
        initAdapter();
        onRefresh();
        return v;
    }


    private void initAdapter() {
        adapter = new BaseQuickAdapter<InviteRecord>(R.layout.list_item_invite, null) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, InviteRecord inviteRecord) {
                baseViewHolder.setText(R.id.tv_invitee, inviteRecord.getInvitee());
                TextView tvTime = baseViewHolder.getView(R.id.tv_time);
                // In commission mode, tvTime shows the date and tv_create_time shows the
                // commission in the format_cny format. Otherwise tvTime is hidden and
                // tv_create_time shows the date.
                if (pos == 0) {
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(inviteRecord.getCreate_time());
                    baseViewHolder.setText(R.id.tv_create_time, String.format(getString(R.string.format_cny), inviteRecord.getCommission()));
                } else {
                    tvTime.setVisibility(View.GONE);
                    baseViewHolder.setText(R.id.tv_create_time, inviteRecord.getCreate_time());
                }
            }
        };
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false);
        adapter.setEmptyView(emptyView);
        adapter.openLoadAnimation();
        rvList.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadMore(15);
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


    public void getData() {
        if (pos == 0) {
            // The request runs on an io thread and the subscriber is called on the main thread,
            // which the adapter and swipeLayout updates in RecordSubscriber need.
            RetrofitUtils.getInstance().create(MineApi.class).getInviteCommission(page, 15)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RecordSubscriber());
        } else {
            RetrofitUtils.getInstance().create(MineApi.class).getInviteRecords(page, 15)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RecordSubscriber());
        }
    }

    /**
     * Keeps the page asked for when the request was issued. A reply to a page given up since, for
     * a refresh, is dropped, and a failed page is asked for again by the next load-more.
     */
    class RecordSubscriber extends Subscriber<ApiModel<BasePage<InviteRecord>>> {
        /**
         * Set when getData constructs the subscriber, after onRefresh or onLoadMoreRequested has
         * changed page, so it holds the page this request sends.
         */
        private final int asked = page;

        @Override
        public void onCompleted() {
            // Clears the spinner at the end of every successful stream, including one whose onNext
            // was dropped.
            swipeLayout.setRefreshing(false);
        }

        @Override
        public void onError(Throwable e) {
            // Example: page 3 fails, page goes back to 2, and the next load-more asks for 3 again.
            // Page 1 stays at 1.
            if (asked == page && page > 1) {
                page--;
            }
            swipeLayout.setRefreshing(false);
        }

        @Override
        public void onNext(ApiModel<BasePage<InviteRecord>> inviteRecordApiModel) {
            // Example: page 2 is loading and the user refreshes, so page becomes 1. This
            // subscriber's asked 2 no longer matches, and its list is ignored.
            if (asked != page) {
                return;
            }
            if (page == 1) {
                adapter.setNewData(inviteRecordApiModel.getResult().getData());
            } else {
                adapter.addData(inviteRecordApiModel.getResult().getData());
            }
            // For example, with total_pages 2 the page-2 reply ends load-more.
            if (inviteRecordApiModel.getResult().getTotal_pages() <= page) {
                adapter.loadComplete();
            }
        }
    }

}
