/*
 * Shows flash-sale sections as tabs, each backed by a fragment, with a countdown to the end of the
 * live section. onCreate calls getData, which fetches the sale on an IO thread. On the main thread
 * it then rebuilds the pager, the tabs and the static goods map, and calls initListener.
 * initListener ties tab selection to the shared bean and postion fields, picks the starting page
 * and calls initCountDownTimer, whose ticks write to tvEndTime only while the selected section is
 * live. When the timer finishes, getData runs again after three seconds, so each sale period ends
 * in a full reload.
 */
package com.jalvadex.mxep.ui.seckill;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvadex.android.framework.utils.DateUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.SeckillAdapter;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.flashsale.FlashSaleBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.FlashSaleApi;
import com.jalvadex.mxep.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SeckillActivity extends BaseActivity {

    /**
     * Maps each section label to its goods list. It is static, so it is reachable beyond this
     * instance; it is cleared and refilled on each successful load and emptied in onDestroy. When
     * sections share a label, only the last one's goods are kept.
     */
    public static HashMap<String, List<FlashSaleBean.SectionsBean.FlashGoodsBean>> data = new HashMap<>();
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar_tab)
    TabLayout toolbarTab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.main_content)
    CoordinatorLayout mainContent;
    @BindView(R.id.nsv)
    NestedScrollView nsv;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_description)
    TextView tvDescription;

    private SeckillAdapter mAdapter;
    private List<String> titles;
    private List<FlashSaleBean.SectionsBean> list;
    private List<Fragment> fragments;
    private CountDownTimer timer;
    private FlashSaleBean flashSaleBean;
    /**
     * Section of the selected tab. The timer callbacks read its status, so it must be set before
     * initCountDownTimer runs.
     */
    FlashSaleBean.SectionsBean bean;
    /**
     * Index of the last selected tab, -1 until a tab is chosen. getData does not reset it, so a
     * reload can reopen the same tab.
     */
    private int postion = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seckill);
        ButterKnife.bind(this);
        setTitle(R.string.seckill);
        getData();
    }

    private void initListener() {
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(toolbarTab));
        toolbarTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Restyles the tab views through the adapter, then moves the pager and records the
                // section. For status 2 the text is left alone here and filled in by the next
                // timer tick.
                mAdapter.changeTabSelect(tab);
                viewPager.setCurrentItem(tab.getPosition());
                bean = list.get(tab.getPosition());
                postion = tab.getPosition();
                if (bean.getStatus() == 1) {
                    tvEndTime.setText(getResources().getString(R.string.about_to_begin));
                } else if (bean.getStatus() == 3) {
                    tvEndTime.setText(getResources().getString(R.string.seckill_time_end));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mAdapter.changeTabNormal(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (list != null) {
            // Index 0 is never restored here (postion > 0), so a first tab falls through to the
            // live search. The loop does not stop at a match, so with several live sections the
            // last one wins; with none, the pager stays where setupWithViewPager left it.
            if (postion > 0 && toolbarTab.getTabCount() > postion) {
                viewPager.setCurrentItem(postion);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getStatus() == 2) {
                        viewPager.setCurrentItem(i);
                    }
                }
            }
        }
        // Called last so the timer reads the bean set by any tab selection above.
        initCountDownTimer();
    }

    @Override
    public void getData() {
        RetrofitUtils.getInstance().create(FlashSaleApi.class).getFlashSale()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<FlashSaleBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after onNext, so the rebuilt pager is already in place when
                        // layoutMain is hidden.
                        layoutMain.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showEmptyView();
                    }

                    @Override
                    public void onNext(ApiModel<FlashSaleBean> flashSaleBeanApiModel) {
                        // A response with a non-zero err_code is ignored, which leaves the
                        // previous pager and timer as they were.
                        if (flashSaleBeanApiModel.getErr_code() == 0) {
                            try {
                                // Old listeners are detached first so that rebuilding the adapter
                                // and tabs cannot fire the previous tab callback against the old
                                // list and adapter.
                                viewPager.clearOnPageChangeListeners();
                                toolbarTab.setOnTabSelectedListener(null);

                                flashSaleBean = flashSaleBeanApiModel.getResult();
                                tvDescription.setText(flashSaleBeanApiModel.getResult().getDescription());
                                list = flashSaleBeanApiModel.getResult().getSections();
                                titles = new ArrayList<>();
                                fragments = new ArrayList<>();
                                // Cleared before refilling so that labels missing from the new
                                // response do not linger.
                                data.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    FlashSaleBean.SectionsBean sectionsBean = new FlashSaleBean.SectionsBean();
                                    sectionsBean.setEnd_time(list.get(i).getEnd_time());
                                    sectionsBean.setStatus(list.get(i).getStatus());
                                    sectionsBean.setFlash_goods(list.get(i).getFlash_goods());
                                    sectionsBean.setLabel(list.get(i).getLabel());
                                    sectionsBean.setStart_time(list.get(i).getStart_time());
                                    //添加fragment
                                    fragments.add(SeckillFragment.newInstance(sectionsBean.getFlash_goods(),sectionsBean.getLabel()));
                                    //添加数据
                                    data.put(sectionsBean.getLabel(),list.get(i).getFlash_goods());

                                    // Status 1 is upcoming, 2 is live and any other value is
                                    // treated as ended. Each title shows the start time over the
                                    // status text on a second line, so a live section starting at
                                    // 10:00 reads 10:00 and then the live text.
                                    String statusText;
                                    if (sectionsBean.getStatus() == 1) {
                                        statusText = "即将开始";
                                    } else if (sectionsBean.getStatus() == 2) {
                                        statusText = "抢购中";
                                    } else {
                                        statusText = "已结束";
                                    }
                                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                                    titles.add(formatter.format(DateUtils.parseDatetime(sectionsBean.getStart_time()))
                                            + "\n" + statusText);
                                }

                                mAdapter = new SeckillAdapter(getSupportFragmentManager(), SeckillActivity.this);
                                mAdapter.setFragments(fragments);
                                mAdapter.setTitles(titles);
                                viewPager.setAdapter(mAdapter);
                                // Keeps every other page alive, so fragments are not recreated
                                // while swiping between sections.
                                viewPager.setOffscreenPageLimit(titles.size() - 1);
                                toolbarTab.setupWithViewPager(viewPager);
                                //设置为可滚动
                                toolbarTab.setTabMode(TabLayout.MODE_SCROLLABLE);
                                //设置自定义view
                                for (int i = 0; i < toolbarTab.getTabCount(); i++) {
                                    TabLayout.Tab tab = toolbarTab.getTabAt(i);
                                    tab.setCustomView(mAdapter.getTabView(i));
                                }
                                // Default selection. setCurrentItem(0) on a pager already at 0
                                // selects nothing, so without this line bean could stay null or
                                // hold the previous load's section.
                                bean = list.get(0);
                                initListener();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    private void initCountDownTimer() {
        if (timer != null) {
            // Cancelled first so a reload never leaves two timers writing to tvEndTime.
            timer.cancel();
        }
        // Uses the server's current_time rather than the device clock, so the remaining time is
        // measured against the server's time.
        Date current_time = DateUtils.parseDatetime(flashSaleBean.getCurrent_time());
        // The duration comes from the live section (status 2), whichever tab is selected when the
        // timer is built; with none live, from the selected one. Tab changes only decide whether
        // ticks update the text.
        FlashSaleBean.SectionsBean section = bean;
        for (FlashSaleBean.SectionsBean sectionsBean : list) {
            if (sectionsBean.getStatus() == 2) {
                section = sectionsBean;
            }
        }
        Date expire_time = DateUtils.parseDatetime(section.getEnd_time());
        long currentTime = current_time.getTime();
        long expireTime = expire_time.getTime();
        // For example, a current time of 10:00:00 and an end of 11:00:00 give 3600000 ms. With
        // 1000 ms or less left, no timer is created, so no reload is scheduled either.
        long millisInFuture = expireTime - currentTime;
        if (millisInFuture > 1000) {
            timer = new CountDownTimer(millisInFuture, 50) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (bean.getStatus() == 2) {
                        // SS is milliseconds, printed with at least two digits. For example,
                        // 3725050 ms formats as 01:02:05:50.
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SS");
                        // GMT keeps the local offset out of the hours, so the duration is shown as
                        // it is. A duration of 24 hours or more wraps, since HH only reaches 23.
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String date = formatter.format(millisUntilFinished);
                        tvEndTime.setText(String.format(getResources().getString(
                                R.string.format_seckill_time_end), date));
                    }
                }

                @Override
                public void onFinish() {
                    if (bean.getStatus() == 2) {
                        tvEndTime.setText(getResources().getString(R.string.seckill_time_end));
                    }
                    // The Handler is created inside onFinish on the main thread. The reload three
                    // seconds later fetches the new section states and builds a fresh timer.
                    new Handler().postDelayed(() -> {
                        getData();
                    }, 3000);
                }
            };
            timer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from writing to the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        // Without this, the static map would keep this sale's goods after the activity is gone.
        if (data != null) {
            data.clear();
        }
    }
}
