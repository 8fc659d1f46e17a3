/*
 * Builds the home screen: a banner carousel sized to the screen width, a grid of feature entries,
 * a rotating reward ticker, a flash-sale grid with a countdown, and a paged, sortable goods grid.
 * onActivityCreated wires listeners and adapters first and then calls getData, which fills the
 * banner, flash sale and first goods page from one home response. getGoods loads re-sorted or
 * further goods pages into the same mAdapter. Both requests share the fields page, size, type,
 * direction and total_pages, so page must be set before each call. A background thread advances
 * the ticker while isRunning is true.
 */
package com.jalvadex.mxep.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.redbird.MixProject.AppActivity;
import com.jalvadex.android.framework.utils.DateUtils;
import com.jalvadex.android.framework.utils.DisplayUtils;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.android.framework.views.loopviewpager.AutoLoopViewPager;
import com.jalvadex.android.framework.widget.AutoVerticalScrollTextView;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.AutoScrollViewPagerAdapter;
import com.jalvadex.mxep.controller.RetrofitController;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.home.HomeBean;
import com.jalvadex.mxep.model.home.ModuleBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.HomeApi;
import com.jalvadex.mxep.ui.SignInActivity;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.base.BaseFragment;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.ui.goods.CategoryActivity;
import com.jalvadex.mxep.ui.goods.GoodsDetailActivity;
import com.jalvadex.mxep.ui.goods.GoodsListActivity;
import com.jalvadex.mxep.ui.mine.InviteActivity;
import com.jalvadex.mxep.ui.profile.MessageActivity;
import com.jalvadex.mxep.ui.search.SearchActivity;
import com.jalvadex.mxep.ui.seckill.SeckillActivity;
import com.jalvadex.mxep.ui.seckill.SeckillDetailsActivity;
import com.jalvadex.mxep.utils.ArithUtil;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.widget.GridViewForScrollView;
import com.jalvadex.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the swipe layout's refresh listener. Further goods pages are loaded by the scroll
 * handler below, not by the load-more callback.
 */
public class HomeFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "HomeFragment";

    @BindView(R.id.view_pager)
    AutoLoopViewPager viewPager;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    @BindView(R.id.gv_module)
    GridView gvModule;
    @BindView(R.id.layout_ad)
    FrameLayout layoutAd;
    @BindView(R.id.tv_notify)
    AutoVerticalScrollTextView tvNotify;
    @BindView(R.id.rl_game)
    RelativeLayout rlGame;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rbtn_total_people)
    RadioButton radioButton;
    @BindView(R.id.layout_seckill)
    LinearLayout layoutSeckill;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.rgp_category)
    RadioGroup rgpCategory;
    @BindView(R.id.gv_seckill)
    GridView gvSeckill;
    @BindView(R.id.tv_section)
    TextView tvSection;
    @BindView(R.id.listView)
    GridViewForScrollView gridView;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_message)
    ImageView ivMessage;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.layout_child)
    LinearLayout layoutChild;
    @BindView(R.id.iv_start)
    ImageView ivStart;

    /**
     * Volatile because the ticker thread reads it in its loop while onResume and onPause write it
     * on the main thread.
     */
    volatile boolean isRunning = true;
    /**
     * Holds the most recently started ticker thread. onResume uses isAlive on it to decide whether
     * a new one is needed.
     */
    Thread rewardThread;

    /**
     * Holds the last successful home payload. It is null until the first response arrives, which
     * the ticker checks before reading rewards.
     */
    HomeBean homeBean;
    /**
     * The flash-sale countdown. Each home response cancels the previous one before it may create a
     * new one.
     */
    CountDownTimer timer;

    /**
     * Page size sent to both getHome and getAuctions.
     */
    protected int size = 14;//每页显示条目
    /**
     * 1-based page shared by getData and getGoods. It is reset to 1 on refresh or a sort change,
     * and incremented before the next page is fetched.
     */
    protected int page = 1;//当前页

    QuickAdapter<Goods> mAdapter;

    /**
     * Taken from the latest goods response. The scroll handler compares it with page to decide
     * whether more pages remain.
     */
    int total_pages;//总的页数
    private int type = 1;//排序（1：热度，2：最新，3：进度，4：参与人数）
    private int direction = 0;//排序方式（0：降序，1：升序）
    /**
     * Index of the reward shown by the ticker. Each home response resets it to 0, and it wraps
     * back to 0 after the last reward.
     */
    int rewardIndex;

    /**
     * Purchasable time slot from the home payload, passed as the "label" extra when a flash-sale
     * item is opened.
     */
    String section;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding must come right after inflation, because swipeLayout and the other fields are
        // null until ButterKnife injects them.
        ButterKnife.bind(this, v);
        swipeLayout.setOnRefreshListener(this);
        initAd();
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adapters and listeners are set up before getData, so mAdapter exists when the response
        // arrives and type holds its default of 1.
        initListener();
        initModule();
        initReward();
        initAdapter();
        getData();
    }

    @OnClick({R.id.iv_close, R.id.iv_search, R.id.iv_message, R.id.iv_start})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                rlGame.setVisibility(View.GONE);
                break;
            case R.id.iv_search:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            case R.id.iv_message:
                startActivity(new Intent(getContext(), MessageActivity.class));
                break;
            case R.id.iv_start:
                // A logged-in user's access token goes to AppActivity as the "accessToken" extra.
                // Otherwise the login screen opens without a request code.
                if (LoginHelper.isLogin()) {
                    Intent intent = new Intent(getContext(), AppActivity.class);
                    intent.putExtra("accessToken", LoginHelper.getUserAuth().getAccess_token());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }

    private void initListener() {

        //秒杀
        layoutSeckill.setOnClickListener(view -> startActivity(new Intent(getContext(), SeckillActivity.class)));

        // Choosing hot, newest or progress resets page to 1, shows the progress dialog, restores
        // the people-count arrow to img_arrowup and reloads the grid. Choosing people-count only
        // sets type and resets direction here; the button's own click listener then does the load,
        // so one tap gives one request.
        rgpCategory.setOnCheckedChangeListener((group, checkedId) -> {
            Drawable drawable = getResources().getDrawable(R.drawable.img_arrowup);
            switch (checkedId) {
                case R.id.rbtn_popularity://热门
                    type = 1;
                    break;
                case R.id.rbtn_newest://最新
                    type = 2;
                    break;
                case R.id.rbtn_progress://进度
                    type = 3;
                    break;
                case R.id.rbtn_total_people://人数
                    type = 4;
                    direction = 0;
                    drawable = getResources().getDrawable(R.drawable.img_index_up);
                    break;
            }
            if (type != 4) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                radioButton.setCompoundDrawables(null, null, drawable, null);
                page = 1;
                ProgressDialogUtils.show(getContext());
                getGoods();
            }
        });

        //参与人数排序
        radioButton.setOnClickListener(view -> {
            // A tap first checks the button, which resets direction to 0, and then runs this click
            // listener, which toggles it. Selecting people-count from another tab therefore gives
            // direction 1 (ascending) with img_index_up. A second tap gives 0 (descending) with
            // img_index_down.
            if (view.getId() == R.id.rbtn_total_people) {
                type = 4;
                direction = direction != 1 ? 1 : 0;
                page = 1;
                ProgressDialogUtils.show(getContext());
                Drawable drawable = getResources().getDrawable(R.drawable.img_index_up);
                if (direction == 0) {
                    drawable = getResources().getDrawable(R.drawable.img_index_down);
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                radioButton.setCompoundDrawables(null, null, drawable, null);
                getGoods();
            }
        });

        scrollView.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The check is delayed 1 s after the finger lifts so a fling can settle before
                    // the handler reads the scroll position. Returning false lets the scroll view
                    // still handle the touch itself.
                    handler.sendMessageDelayed(new Message(), 1000);
            }
            return false;
        });

    }

    /**
     * Loads the next goods page once the bottom of the content is visible. For example, with a
     * measured height of 3000, scrollY 2200 and a view height of 800, y is 3000 ≥ h. If
     * total_pages is 5 and page is 2, page becomes 3 and getGoods appends that page. The same
     * handler also posts the delayed refresh after the countdown ends.
     */
    private Handler handler = new android.os.Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int h = layoutChild.getMeasuredHeight();
            int y = scrollView.getScrollY() + scrollView.getHeight();

            if (layoutChild != null && h <= y && total_pages > page) {
                progressBar.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.INVISIBLE);
                page++;
                getGoods();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before any restart check. If the old thread is still alive because it
        // has not yet read the paused flag, it simply keeps looping and no second thread starts.
        isRunning = true;
        if (rewardThread != null && !rewardThread.isAlive()) {
            initReward();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ticker thread stops once it reads this flag after its current sleep, which lasts at
        // most 3 s.
        isRunning = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the flash-sale countdown and drops a pending reload, so neither runs on a detached
        // fragment.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void initAd() {
        int width = DisplayUtils.getWidth(getActivity());
        // The banner keeps a 1.88:1 ratio. For example, a width of 1080 gives 574.47, which is
        // truncated to 574 px.
        int height = new Double(width / 1.88).intValue();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
        layoutAd.setLayoutParams(param);
    }

    /**
     * 活动入口
     */
    private void initModule() {
        QuickAdapter<ModuleBean> adapter = new QuickAdapter<ModuleBean>(getContext(), R.layout.list_item_module) {
            @Override
            protected void convert(BaseAdapterHelper helper, ModuleBean item) {
                SimpleDraweeView imageView = helper.getView(R.id.iv_module);
                // Each icon loads through a res: URI whose path is the numeric drawable resource
                // id from getModule.
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(item.getResId())).build();
                imageView.setImageURI(uri);
                helper.setText(R.id.tv_name, item.getName());
            }
        };

        // getModule supplies five entries in a fixed order, which becomes their order in the grid.
        adapter.addAll(getModule());
        gvModule.setAdapter(adapter);
        gvModule.setOnItemClickListener((adapterView, view, position, l) -> {
            ModuleBean model = adapter.getItem(position);
            // Routing depends on the display names set in getModule, so renaming a module changes
            // where it goes. Sign-in opens its screen and the wheel a web page only for logged-in
            // users; otherwise the login screen opens with request code 100. Every other module
            // starts its getCls activity.
            if (model.getName().equalsIgnoreCase("签到")) {
                if (LoginHelper.isLogin()) {
                    startActivity(new Intent(getContext(), model.getCls()));
                } else {
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), 100);
                }
            } else if (model.getName().equalsIgnoreCase("梦想转盘")) {
                if (LoginHelper.isLogin()) {
                    BrowserActivity.launchUrl(getContext(), "幸运大转盘", "http://mall.example/#wheelprize");
                } else {
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), 100);
                }
            } else {
                startActivity(new Intent(getContext(), model.getCls()));
            }
        });
    }

    /**
     * 显示获奖轮播
     */
    private void initReward() {
        // Every 3 s this background loop advances the ticker on the UI thread. tvNotify.next()
        // runs even when there are no rewards to set. The loop ends once it reads isRunning as
        // false; onResume starts it again if it has ended.
        rewardThread = new Thread() {
            @Override
            public void run() {

                while (isRunning) {
                    try {
                        SystemClock.sleep(3000);
                        // Views and homeBean are touched only on the UI thread. If the fragment is
                        // detached, getActivity() returns null and the exception is caught, so the
                        // loop keeps sleeping until isRunning is false.
                        getActivity().runOnUiThread(() -> {
                            tvNotify.next();
                            if (homeBean == null || homeBean.getRewards() == null || homeBean.getRewards().size() <= 0) {
                                return;
                            }
                            List<HomeBean.RewardsBean> list = homeBean.getRewards();
                            // Example with three rewards: the index moves 0 → 1 → 2 → 0. The first
                            // tick after a response therefore shows the reward at index 1.
                            rewardIndex = list.size() - 1 > rewardIndex ? ++rewardIndex : 0;
                            String format = getResources().getString(R.string.format_reward_info);
                            tvNotify.setText(String.format(format, homeBean.getRewards().get(rewardIndex).getNickname(), homeBean.getRewards().get(rewardIndex).getAuction_name()));
                        });

                    } catch (Exception e) {
                    }
                }
            }
        };
        rewardThread.start();
    }

    /**
     * 显示秒杀商品
     */
    void initSeckill(List<Goods> list) {
        // A new adapter is built on every home response with flash sales, replacing the grid's
        // previous contents. Both prices are passed through ArithUtil.formatMostDiscount into the
        // currency format.
        final QuickAdapter<Goods> adapter = new QuickAdapter<Goods>(getContext(), R.layout.list_item_home_seckill) {
            @Override
            protected void convert(BaseAdapterHelper helper, Goods item) {
                String cny = getResources().getString(R.string.format_cny_str);
                SimpleDraweeView draweeView = helper.getView(R.id.iv_module);
                Uri uri = Uri.parse(item.getThumb());
                draweeView.setImageURI(uri);
                helper.setText(R.id.tv_price, String.format(cny, ArithUtil.formatMostDiscount(item.getPrice())));
                helper.setText(R.id.tv_market_price, String.format(cny, ArithUtil.formatMostDiscount(item.getOrigin_price())));
                TextView tv = helper.getView(R.id.tv_market_price);
                // setFlags replaces all of the paint's flags, leaving strike-through as the only
                // one set on the market price.
                tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        };

        adapter.addAll(list);
        gvSeckill.setAdapter(adapter);
        // Opens the flash-sale detail with the item's flash id and the current section, using
        // request code 100.
        gvSeckill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Goods bean = adapter.getItem(i);
                Intent intent = new Intent();
                intent.putExtra("id", bean.getFlash_goods_id());
                intent.putExtra("label", section);
                intent.setClass(getContext(), SeckillDetailsActivity.class);
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * 模块数据
     */
    private List<ModuleBean> getModule() {
        // The names set here are also the routing keys compared in initModule's click listener.
        List<ModuleBean> list = new ArrayList<>();

        ModuleBean module = new ModuleBean();
        module.setCls(CategoryActivity.class);
        module.setName("分类");
        module.setResId(R.drawable.ico_index_sort);
        list.add(module);

        ModuleBean module1 = new ModuleBean();
        module1.setCls(GoodsListActivity.class);
        module1.setName("精选商品");
        module1.setResId(R.drawable.ico_index_product);
        list.add(module1);

        ModuleBean module2 = new ModuleBean();
        module2.setCls(BrowserActivity.class);
        module2.setName("梦想转盘");
        module2.setResId(R.drawable.ico_index_dream);
        list.add(module2);

        ModuleBean module3 = new ModuleBean();
        module3.setCls(InviteActivity.class);
        module3.setName("邀请有礼");
        module3.setResId(R.drawable.ico_index_shaidan);
        list.add(module3);

        ModuleBean module4 = new ModuleBean();
        module4.setCls(SignInActivity.class);
        module4.setName("签到");
        module4.setResId(R.drawable.ico_index_signin);
        list.add(module4);

        return list;
    }

    private void initAdapter() {
        // One adapter serves the goods grid for both getData and getGoods; responses either
        // replace or append its items.
        mAdapter = new QuickAdapter<Goods>(getContext(), R.layout.list_item_vertical_goods) {
            @Override
            protected void convert(BaseAdapterHelper helper, Goods item) {
                SimpleDraweeView draweeView = helper.getView(R.id.iv_goods);
                Uri uri = Uri.parse(item.getThumb());
                draweeView.setImageURI(uri);

                helper.setText(R.id.tv_name, item.getName());

                // The label is hidden when it is blank or equals 一元商品. 百元商品 gets img_index_lable
                // and any other label gets the yellow background.
                helper.setText(R.id.tv_label, item.getLabel())
                        .setVisible(R.id.tv_label, !StringUtils.isBlank(item.getLabel()) && !item.getLabel().equalsIgnoreCase("一元商品"))
                        .setBackgroundRes(R.id.tv_label, "百元商品".equalsIgnoreCase(item.getLabel()) ? R.drawable.img_index_lable : R.drawable.img_index_lable_yellow);

                //计算当前参与的进度
                double progress = 0.0;
                // Progress is a percentage of the target. For example, 30 sold of 200 gives 30 /
                // 2.0 = 15.0, shown as 15. When the target or the sales count is zero, progress
                // stays 0 and no division happens.
                if (item.getTarget() > 0 && item.getSale_count() > 0) {
                    progress = item.getSale_count() / (item.getTarget() * 0.01);
                }

                String format = getResources().getString(R.string.format_target_progress);

                //设置进度
                helper.setProgress(R.id.pb_progressbar, item.getSale_count(), item.getTarget())
                        .setText(R.id.tv_progress, String.format(format, new Double(progress).intValue()));

                // Adds the item to the cart using its id as a string. The third argument is passed
                // as null.
                helper.setOnClickListener(R.id.iv_add_cart, v -> RetrofitController.addShoppingCart(getContext(), String.valueOf(item.getId()), null));
            }
        };

        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            Goods bean = mAdapter.getItem(i);
            // Guards against a position with no item, so no detail screen opens without an id.
            if (bean == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("id", bean.getId());
            intent.setClass(getContext(), GoodsDetailActivity.class);
            startActivity(intent);
        });
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1. getData then either refills the grid directly or, for a
        // non-default sort, through getGoods.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMoreRequested() {
        // Only moves the page counter and sends no request.
        page++;
    }

    public void getData() {
        // Requests the home payload on the IO scheduler and delivers results on the main thread,
        // so onNext may update views directly.
        RetrofitUtils.getInstance().create(HomeApi.class)
                .getHome(page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<HomeBean>>() {
                    @Override
                    public void onCompleted() {
                        // The refresh spinner stops on both completion and error.
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ApiModel<HomeBean> listApiModel) {

                        // A non-zero err_code leaves the screen unchanged. The refresh spinner is
                        // still stopped by onCompleted. An answer that arrives after the fragment
                        // is gone starts no countdown that onDestroy could no longer cancel.
                        if (listApiModel.getErr_code() != 0 || !isAdded()) {
                            return;
                        }

                        // The ticker restarts from the start of the new reward list.
                        rewardIndex = 0;
                        homeBean = listApiModel.getResult();
                        section = homeBean.getSection();//可买时间段
                        tvSection.setText(homeBean.getSection_label());//可买时间段

                        // Cancelling the old countdown keeps two timers from writing tvEndTime at
                        // the same time.
                        if (timer != null) {
                            timer.cancel();
                        }
                        try {
                            Date current_time = DateUtils.parseDatetime(homeBean.getCurrent_time());
                            Date expire_time = DateUtils.parseDatetime(homeBean.getEnd_time());
                            long currentTime = current_time.getTime();
                            long expireTime = expire_time.getTime();
                            // The length comes from two server times, so the device clock does not
                            // affect it. A parse failure is caught and printed, and then no
                            // countdown starts. A remaining time of 1 s or less also starts none.
                            long millisInFuture = expireTime - currentTime;
                            if (millisInFuture > 1000) {
                                timer = new CountDownTimer(millisInFuture, 1000) {//count ticks
                                    @Override
                                    public void onTick(long l) {
                                        // Example: l = 3,725,000 ms gives 3725 s, 62 min and 1 h.
                                        // The remainders give 5 s and 2 min, so the countdown
                                        // shows 1:02:05.
                                        long second = l / 1000;
                                        long minute = second / 60;
                                        long hour = minute / 60;


                                        second = second - (minute * 60);
                                        minute = minute - (hour * 60);
                                        tvEndTime.setText(String.format(getResources().getString(R.string.format_home_countdown), hour, minute, second));
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Once the session ends, the text depends on the device's
                                        // local hour: hours 1 to 7 show the start text and all
                                        // other hours show the end text. The home data reloads 3 s
                                        // later from page 1, as a pull-to-refresh does.
                                        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                        if (hour > 0 && hour < 8) {
                                            tvEndTime.setText(getResources().getString(R.string.seckill_time_start));
                                        } else {
                                            tvEndTime.setText(getResources().getString(R.string.seckill_time_end));
                                        }

                                        // The fragment's handler runs on the main thread, and
                                        // onDestroy drops the reload if it is still pending.
                                        handler.postDelayed(() -> onRefresh(), 3000);
                                    }
                                };
                                timer.start();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The carousel gets a new adapter, a 3 s auto-scroll and the indicator
                        // only when the response contains banners.
                        if (listApiModel != null && homeBean.getCarouses().size() > 0) {
                            AutoScrollViewPagerAdapter adapter = new AutoScrollViewPagerAdapter(getActivity(), listApiModel.getResult().getCarouses());
                            viewPager.setAdapter(adapter);
                            viewPager.setInterval(3000);
                            viewPager.startAutoScroll();
                            indicator.setViewPager(viewPager);
                        }

                        if (listApiModel != null && homeBean.getFlash_sales().size() > 0) {
                            // The flash-sale grid is rebuilt only when the response has flash
                            // sales; otherwise the earlier items stay.
                            initSeckill(homeBean.getFlash_sales());
                        }

                        // Another sort than the default reloads the grid through getGoods. The
                        // goods grid and total_pages are replaced only when the response has
                        // goods. An empty list leaves the previous items shown.
                        if (type != 1) {
                            getGoods();
                        } else if (listApiModel != null && homeBean.getAuctions().getData().size() > 0) {
                            mAdapter.clear();
                            mAdapter.addAll(homeBean.getAuctions().getData());
                            total_pages = homeBean.getAuctions().getTotal_pages();
                        }
                        // Example: with page 1 and total_pages 1, the no-more-data text appears at
                        // once.
                        if (page >= total_pages) {
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void getGoods() {
        // Sends the current sort direction, page, size and sort type. The response either replaces
        // or extends the grid depending on page.
        RetrofitUtils.getInstance().create(HomeApi.class)
                .getAuctions(direction, page, size, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<Goods>>>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onCompleted() {
                        // Both end paths dismiss the progress dialog and hide the footer progress
                        // bar shown by the scroll handler.
                        ProgressDialogUtils.dismiss();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtils.dismiss();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<Goods>> basePageApiModel) {

                        // A non-zero error code leaves the grid, page and total_pages unchanged.
                        if (basePageApiModel.getErr_code() != 0) {
                            return;
                        }

                        // Page 1 replaces the items and later pages append. For example, a sort
                        // change clears the grid, while scrolling to page 3 adds to it.
                        if (page == 1) {
                            mAdapter.clear();
                        }
                        // Updating total_pages from every response lets the scroll handler stop at
                        // the last page of the current sort.
                        total_pages = basePageApiModel.getResult().getTotal_pages();
                        mAdapter.addAll(basePageApiModel.getResult().getData());
                        if (page >= basePageApiModel.getResult().getTotal_pages()) {
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
