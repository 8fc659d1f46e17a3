/*
 * Shows a paged list of auction history rows for one type, where pull-to-refresh reloads page 1
 * and load-more appends further pages of 15. getData fetches a page and rebuilds myList so its
 * size matches the loaded rows. A Timer task ticks every 88 ms on its own thread, works out each
 * visible row's remaining time from the server's current_time and reward_time minus elapsedMillis,
 * and posts messages that handler applies to the row views. When a countdown reaches zero,
 * isRunning latches false, the row shows 00:00:00, and three seconds later page 1 is reloaded,
 * which resets both the clock and the latch; onPause, onResume and onDestroy also act on the timer
 * state.
 */
package com.jalvadex.mxep.ui.mine.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.android.framework.utils.DateUtils;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.order.AuctionHistoryBean;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.ui.goods.AnnounceDetailActivity;
import com.jalvadex.mxep.ui.goods.GoodsDetailActivity;
import com.jalvadex.mxep.ui.mine.SnatchDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SnatchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SnatchFragment extends android.support.v4.app.Fragment implements BaseQuickAdapter.RequestLoadMoreListener
        , SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read by the handler to find the row view for a position; a row that is not laid out yields
     * no holder and the update is skipped.
     */
    private RecyclerView rvList;
    BaseQuickAdapter<AuctionHistoryBean> mAdapter;
    private SwipeRefreshLayout swipeLayout;

    /**
     * The page most recently asked for, counted from 1: onRefresh sets it to 1,
     * onLoadMoreRequested adds one, and a failed later page takes it back one.
     */
    protected int page = 1;
    /**
     * Set only from the arguments in onCreate, so it stays 0 when none were given, and it is sent
     * as the third query argument on every fetch.
     */
    private int type;

    /**
     * Rebuilt after each successful load to hold one entry per adapter row, so its size bounds the
     * rows each tick looks at.
     */
    List<Integer> myList = new ArrayList<>();
    /**
     * Kept so the tick can ask which positions are on screen and skip the others.
     */
    LinearLayoutManager manager;
    /**
     * Latch for countdown expiry: only the first row reaching zero while it is true triggers the
     * reload, and a successful page-1 load sets it true again; pausing also clears it.
     */
    boolean isRunning = true;
    /**
     * Timer tick interval in milliseconds, also the step added to elapsedMillis.
     */
    int period = 88;
    /**
     * Client-side time subtracted from every server gap, reset by each page-1 load and advanced
     * once per completed tick.
     */
    long elapsedMillis = 0;


    public SnatchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type type.
     * @return A new instance of fragment SnatchFragment.
     */
    public static SnatchFragment newInstance(int type) {
        // The type goes into the arguments bundle, which is kept with the fragment when it is
        // recreated, unlike a constructor argument.
        SnatchFragment fragment = new SnatchFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view loads page 1 at once, since onRefresh runs below before the view is
        // returned.
        View view = inflater.inflate(R.layout.fragment_snatch, container, false);
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);

        manager = new LinearLayoutManager(getContext());
        rvList.setLayoutManager(manager);
        initAdapter();
        onRefresh();

        // Ticks start immediately and repeat every period (88) ms. A TimerTask runs on one Timer
        // only once, so a view created again keeps the running task, which reads the new views.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, 0, period);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Field initializers run at construction, so task exists before onCreateView schedules it,
     * even though it is declared below it. The first view creates timer; onDestroy cancels it.
     */
    private Timer timer;
    private String testTime = "2016-10-14 00:50:12";

    /**
     * One tick: walks the loaded rows, updates only those visible and awaiting a draw, and posts
     * each result to handler because views may only be touched on the handler's thread. Any
     * exception is printed and ends the tick before elapsedMillis is advanced, so that tick's time
     * is not counted.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                int firstVisibleItem = manager.findFirstVisibleItemPosition();
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                // Every row's myList entry is decremented each tick, visible or not; only visible
                // rows go on to a view update.
                for (int i = 0; i < myList.size(); i++) {
                    myList.set(i, myList.get(i) - 1);
                    if (i < firstVisibleItem || i > lastVisibleItem) {
                        continue;
                    }
                    AuctionHistoryBean auction = mAdapter.getItem(i);
                    // Only rows with reward_status 1 and both timestamps present count down; the
                    // others are left as bound, with the countdown hidden.
                    if (auction == null || auction.getReward_status() != 1
                            || StringUtils.isBlank(auction.getReward_time()) || StringUtils.isBlank(auction.getCurrent_time())) {
                        continue;
                    }
                    // SS pads milliseconds to at least two digits, so 5 ms prints as 05 while 430
                    // ms prints as 430.
                    SimpleDateFormat dateFormat_time = new SimpleDateFormat("HH:mm:ss:SS");
                    dateFormat_time.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date nowDate = DateUtils.parseDatetime(auction.getCurrent_time());
                    Date endDate = DateUtils.parseDatetime(auction.getReward_time());
                    // 获得两个时间的毫秒时间差异
                    long diff = endDate.getTime() - nowDate.getTime();
                    // elapsedMillis is the time counted on the client since the list loaded, so the
                    // server's gap between current_time and reward_time shrinks as ticks pass.
                    diff -= elapsedMillis;
                    // The gap is formatted in GMT as a Date with HH:mm:ss:SS, so a diff of
                    // 65430 ms prints as "00:01:05:430" in any time zone. Hours wrap after a day.
                    Date count_down_time = new Date(diff);

                    // Example: a gap of 10000 ms and elapsedMillis starting at 88 reach zero or
                    // below on the 114th tick, about ten seconds in, and only that first row gets
                    // the reload, because isRunning is now false.
                    if (diff <= 0 && isRunning) {
                        isRunning = false;
                        Message msg = new Message();
                        msg.arg1 = 2;
                        msg.arg2 = i;
                        handler.sendMessage(msg);
                        // The reload waits three seconds so 00:00:00 stays visible. The posted
                        // message carries no row, so the holder lookup for it goes unused.
                        refreshHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.arg1 = 1;
                                handler.sendMessage(msg);
                            }
                        }, 3 * 1000);
                    } else if (diff >= 0) {
                        Message msg = new Message();
                        msg.arg1 = 0;
                        msg.arg2 = i;
                        msg.obj = dateFormat_time.format(count_down_time);
                        handler.sendMessage(msg);
                    }
                }
                // elapsedMillis grows by period once per tick, however many rows count down.
                elapsedMillis += period;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    Handler refreshHandler = new Handler();
    /**
     * Message codes: arg1 0 sets row arg2's countdown text from obj, 1 reloads page 1, and 2 shows
     * 00:00:00 on row arg2. The Handler is bound to the Looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the fragment is detached, getResources would throw, so late ticks and the
            // delayed reload are dropped here.
            if (!isAdded()) return;
            BaseViewHolder holder = (BaseViewHolder) rvList.findViewHolderForPosition(msg.arg2);
            // This local TextView named timer hides the Timer field inside handleMessage.
            TextView timer = holder != null ? holder.getView(R.id.tv_count_down_timer) : null;
            if (msg.arg1 == 0) {
                if (timer != null) {
                    timer.setVisibility(View.VISIBLE);
                    timer.setText(String.format(getResources().getString(R.string.format_reward_count_down), String.valueOf(msg.obj)));
                }
            } else if (msg.arg1 == 1) {
                page = 1;
                getData();
            } else if (msg.arg1 == 2) {
                if (timer != null) {
                    timer.setVisibility(View.VISIBLE);
                    timer.setText("00:00:00");
                }
            }
        }
    };

    /**
     * Builds the row binding, turns on load animation and load-more with a page size of 15,
     * matching the size getData asks for, and routes row and button taps to detail screens.
     */
    private void initAdapter() {
        //1.实例化适配器-传入适配数据
        mAdapter = new BaseQuickAdapter<AuctionHistoryBean>(R.layout.list_item_snatch, null) {
            @Override
            protected void convert(BaseViewHolder helper, AuctionHistoryBean item) {
                helper.setText(R.id.tv_name, item.getName());
                helper.setText(R.id.tv_date, String.format(getResources().getString(R.string.format_current_date_sn), item.getDate_sn()));
                helper.setText(R.id.tv_num, String.format(getResources().getString(R.string.format_target_num), item.getTarget()));
                helper.setText(R.id.tv_join_count, String.format(getResources().getString(R.string.format_order_join_count), item.getJoin_count()));
                // Hidden on every bind, so a recycled row shows no stale countdown until the next
                // tick, at most 88 ms later, fills it in again.
                helper.setVisible(R.id.tv_count_down_timer, false);
                int progress = 0;
                // Example: target 100 and remain 30 give progress 70 out of 100; a target of 0 or
                // a negative remain gives 0.
                if (item.getTarget() > 0 && item.getRemain() >= 0) {
                    progress = item.getTarget() - item.getRemain();
                }
                helper.setProgress(R.id.pb_progressbar, progress, item.getTarget())
                        .setText(R.id.tv_target, String.format(getResources().getString(R.string.format_target), item.getTarget()))
                        .setText(R.id.tv_remain, String.format(getResources().getString(R.string.format_remain), item.getRemain()));
                // reward_status 0 rows show the short layout and the add_to button text; any other
                // status shows the number and agin_buy instead.
                helper.setVisible(R.id.tv_num, item.getReward_status() != 0);
                helper.setVisible(R.id.layout_short, item.getReward_status() == 0);
                helper.setVisible(R.id.layout_winner, item.getWinner() != null);
                if (item.getWinner() != null) {
                    helper.setText(R.id.tv_winner_nickname, String.format(getResources().getString(R.string.format_winner_name), item.getWinner().getNickname()))
                            .setText(R.id.tv_winner_join_count, String.format(getResources().getString(R.string.format_winner_join_count), item.getWinner().getJoin_count()))
                            .setText(R.id.tv_winner_reward_sn, String.format(getResources().getString(R.string.format_winner_reward_sn), item.getWinner().getReward_sn()));
                }
                helper.setText(R.id.tv_label, item.getLabel())
                        .setVisible(R.id.tv_label, StringUtils.isBlank(item.getLabel()) ? false : true);
                SimpleDraweeView draweeView = helper.getView(R.id.draweeView);
                draweeView.setImageURI(Uri.parse(item.getThumb()));
                helper.addOnClickListener(R.id.btn_operate);
                helper.addOnClickListener(R.id.tv_show_detail)
                        .setTextColor(R.id.tv_show_detail, getResources().getColor(R.color.link));
                ((TextView) helper.getView(R.id.tv_show_detail)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                helper.setText(R.id.btn_operate, item.getReward_status() == 0 ? getResources().getString(R.string.add_to) : getResources().getString(R.string.agin_buy));
            }
        };

        //动画
        mAdapter.openLoadAnimation();
        //2.加载适配器
        rvList.setAdapter(mAdapter);

        //添加加载更多---上拉加载
        //通过监听接口，监听事件的变化
        mAdapter.setOnLoadMoreListener(this);
        //设置每页数量
        mAdapter.openLoadMore(15);

        //item点击事件,带position
        rvList.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            // A tap on the row body opens goods detail for status 0 and the announcement for every
            // other status, with different extras for each.
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                AuctionHistoryBean item = mAdapter.getData().get(position);
                Intent intent = new Intent();
                if (item.getReward_status() == 0) {
                    intent.putExtra("id", item.getAuction_id());
                    intent.setClass(getContext(), GoodsDetailActivity.class);
                    startActivity(intent);
                } else {
                    intent.putExtra("auction_date_id", item.getAuction_date_id());
                    intent.putExtra("auction_id", item.getAuction_id());
                    intent.setClass(getContext(), AnnounceDetailActivity.class);
                    startActivity(intent);
                }
            }

            // The two child views registered in convert are handled here: the button always opens
            // goods detail, and the link passes the whole row object to the snatch detail screen.
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                AuctionHistoryBean item = mAdapter.getData().get(position);
                Intent intent = new Intent();
                switch (view.getId()) {
                    case R.id.btn_operate:
                        intent.putExtra("id", item.getAuction_id());
                        intent.setClass(getContext(), GoodsDetailActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.tv_show_detail:
                        intent.putExtra(AuctionHistoryBean.class.getSimpleName(), item);
                        intent.setClass(getContext(), SnatchDetailActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Page 1 replaces the list, so an earlier page number is given up, and its late reply is
        // ignored by the asked check.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMoreRequested() {
        // Bumped before the fetch; onFail takes it back, so the next load-more asks for the same
        // page again.
        page++;
        getData();
    }

    /**
     * 获取列表
     */
    private void getData() {
        // The page asked for. A reply to a page given up since, for a reload of page 1, is
        // dropped, and a failed page is asked for again by the next load-more.
        final int asked = page;
        RetrofitUtils.getInstance()
                .create(MineApi.class)
                .getAuctionHistory(page, 15, type)
                .enqueue(new BaseCallback<ApiModel<BasePage<AuctionHistoryBean>>>() {
                    @Override
                    protected void onSuccess(ApiModel<BasePage<AuctionHistoryBean>> response) {
                        if (asked != page) {
                            return;
                        }
                        if (page == 1) {
                            // Page 1 replaces the list rather than appending, and restarts the
                            // countdown clock. The list's context stays when the fragment has
                            // left its activity meanwhile.
                            mAdapter.setEmptyView(LayoutInflater.from(rvList.getContext()).inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false));
                            //清空原来的数据,否则刷新数据会追加
                            mAdapter.setNewData(response.getResult().getData());
                            isRunning = true;
                            // Set to period rather than 0, so the first tick after a load already
                            // subtracts 88 ms from each gap.
                            elapsedMillis = period;
                        } else {
                            mAdapter.addData(response.getResult().getData());
                        }
                        //判断当前是否已经加载完毕
                        if (response.getResult().getTotal_pages() <= page) {
                            //加载完成
                            mAdapter.loadComplete();
                        }

                        // Rebuilt from the adapter's full data, so after appending, its size
                        // covers every loaded row, not just the new page.
                        myList.clear();
                        List<AuctionHistoryBean> itemList = mAdapter.getData();
                        for (int i = 0; i < itemList.size(); i++) {
                            myList.add(i);
                        }

                        // Called on both outcomes, so the pull-to-refresh spinner always stops.
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    protected void onFail(String msg) {
                        // A failed page 1 leaves page at 1; only a later page is stepped back.
                        if (asked == page && page > 1) {
                            page--;
                        }
                        swipeLayout.setRefreshing(false);
                    }
                });
    }
}
