/*
 * Shows the detail screen of one auction period, identified by two ids taken from the launching
 * intent. onCreate fills the screen from three independent network requests: the auction detail,
 * the cart quantity (only when logged in) and the first page of participation records. Each
 * request runs on the io scheduler and delivers its result on the main thread, so every view
 * update happens on the UI thread. The detail response is kept in the bean field, which the click
 * handler reads. While the period's status is 2, a countdown to the reward time may run. When it
 * ends, the detail is fetched again after a delay posted through the handler. onDestroy cancels
 * the timer and drops that pending reload.
 */
package com.jalvadex.mxep.ui.goods;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.android.framework.utils.DateUtils;
import com.jalvadex.android.framework.utils.DisplayUtils;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.PictureAdapter;
import com.jalvadex.mxep.controller.ShareController;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.GoodsRecordBean;
import com.jalvadex.mxep.model.UmengShareBean;
import com.jalvadex.mxep.model.auction.AuctionDetailBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AuctionApi;
import com.jalvadex.mxep.network.apis.GoodsApi;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.MainActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.ui.cart.JoinDialogFragment;
import com.jalvadex.mxep.ui.mine.SnatchDetailActivity;
import com.jalvadex.mxep.ui.share.ShareOrderListActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.widget.ListViewForScrollView;
import com.jalvadex.viewpagerindicator.CirclePageIndicator;

import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * showLoadingView, showEmptyView, setHideTitle and layoutMain are not declared in this class, so
 * they come from BaseActivity.
 */
public class AnnounceDetailActivity extends BaseActivity {

    /**
     * Filled from the intent extras of the same names, with the field's initial 0 as the fallback
     * when an extra is absent. The detail request uses both ids. initRecords and the record list
     * screen use only auction_date_id.
     */
    private int auction_date_id;
    private int auction_id;

    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    @BindView(R.id.layout_product_images)
    FrameLayout layoutProductImages;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_date_sn1)
    TextView tvDateSn1;
    /**
     * Visible only while the loaded status is 2; it holds the countdown text and the first date_sn
     * line.
     */
    @BindView(R.id.layout_announceing)
    LinearLayout layoutAnnounceing;
    @BindView(R.id.tv_date_sn2)
    TextView tvDateSn2;
    @BindView(R.id.tv_count_down_timer)
    TextView tvCountDownTimer;
    @BindView(R.id.tv_join)
    TextView tvJoin;
    @BindView(R.id.layout_join)
    LinearLayout layoutJoin;
    @BindView(R.id.tv_joined_count)
    TextView tvJoinedCount;
    @BindView(R.id.tv_join_sn)
    TextView tvJoinSn;
    @BindView(R.id.tv_show_sn)
    TextView tvShowSn;
    /**
     * Visible only when the loaded status is 3; it holds the winner, the winner's avatar and the
     * reward time.
     */
    @BindView(R.id.layout_after)
    LinearLayout layoutAfter;
    @BindView(R.id.tv_reward_time)
    TextView tvRewardTime;

    @BindView(R.id.layout_before)
    LinearLayout layoutBefore;

    @BindView(R.id.iv_avatar)
    SimpleDraweeView ivAvatar;
    @BindView(R.id.tv_winner)
    TextView tvWinner;
    @BindView(R.id.tv_reward_time2)
    TextView tvRewardTime2;
    @BindView(R.id.tv_winner_joined_count)
    TextView tvWinnerJoinedCount;

    @BindView(R.id.btn_go)
    Button btnGo;
    @BindView(R.id.layout_to_announce)
    LinearLayout layoutToAnnounce;
    @BindView(R.id.layout_show_order_share)
    LinearLayout layoutShowOrderShare;
    @BindView(R.id.layout_participation_records)
    LinearLayout layoutParticipationRecords;
    @BindView(R.id.layout_graphic_details)
    LinearLayout layoutGraphicDetails;

    /**
     * Made non-focusable in onCreate. It gets its adapter only from a non-empty first page in
     * initRecords.
     */
    @BindView(R.id.listView)
    ListViewForScrollView listView;

    /**
     * Set only by a detail response whose err_code is 0, and replaced on every successful reload.
     * Until then it is null, and the click branches that read it need it loaded.
     */
    AuctionDetailBean bean;
    private ShareController shareController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, because binding looks the annotated
        // views up in the inflated layout.
        setContentView(R.layout.activity_announce_detail);
        ButterKnife.bind(this);
        setHideTitle();

        Intent intent = getIntent();
        // The current field value, 0 at this point, is passed as the default when the extra is
        // missing.
        auction_date_id = intent.getIntExtra("auction_date_id", auction_date_id);
        auction_id = intent.getIntExtra("auction_id", auction_id);
        shareController = new ShareController(this);

        listView.setFocusable(false);
        //动态设置布局
        int width = DisplayUtils.getWidth(this);
        // Dividing by the double 1.5 gives a 3:2 image area: a width of 1080 gives a height of
        // 720. intValue truncates, so 1081 gives 720.666, which becomes 720.
        int height = new Double(width / 1.5).intValue();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
        layoutProductImages.setLayoutParams(param);

        // false selects the full-page loading view rather than a dialog for the first load. The
        // three requests started here are independent and may finish in any order.
        getData(false);
        getShoppingCartQuantity();
        initRecords();
    }

    /**
     * One handler serves every bound click target. A single Intent is created up front, and each
     * branch sets its own target class and extras before starting it.
     */
    @OnClick({R.id.btn_indiana_rules, R.id.btn_calculation, R.id.layout_graphic_details, R.id.layout_to_announce, R.id.layout_show_order_share, R.id.layout_participation_records, R.id.btn_back, R.id.layout_cart, R.id.iv_share, R.id.btn_go})
    protected void OnClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Both buttons fall through to the same web page in BrowserActivity, opened with an
            // empty title.
            case R.id.btn_indiana_rules:
            case R.id.btn_calculation:
                BrowserActivity.launchUrl(this, "", "http://weixin.shop.example/#winningRemark");
                break;
            case R.id.layout_graphic_details:
                // Opens the loaded goods' name and description through BrowserActivity's
                // description entry point rather than a URL.
                BrowserActivity.launchDesc(this, bean.getName(), bean.getDescription());
                break;
            case R.id.layout_to_announce:
                // AnnouncedActivity receives the id, status and date_sn of the loaded bean.
                intent.putExtra("auctionId", bean.getId());
                intent.putExtra("status", bean.getStatus());
                intent.putExtra("date_sn", bean.getDate_sn());
                intent.setClass(this, AnnouncedActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_show_order_share:
                intent.putExtra("auctionId", bean.getId());
                intent.setClass(this, ShareOrderListActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_participation_records:
                // Uses the id from the launching intent rather than bean, so this branch works
                // before any detail has loaded.
                intent.putExtra("auction_date_id", auction_date_id);
                intent.setClass(this, RecordListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_cart:
                intent.setClass(this, MainActivity.class);
                intent.putExtra("currentItem", 3);
                startActivity(intent);
                break;
            case R.id.iv_share:
                // The share payload comes entirely from the loaded bean: title, description as
                // text, share_uri as the target and thumb as the media.
                UmengShareBean shareBean = new UmengShareBean();
                shareBean.setTitle(bean.getTitle());
                shareBean.setText(bean.getDescription());
                shareBean.setTargetUrl(bean.getShare_uri());
                shareBean.setMedia(bean.getThumb());
                shareController.openShare(shareBean);
                break;
            case R.id.btn_go:
                intent.putExtra("id", bean.getId());
                intent.setClass(this, GoodsDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * isDialog picks the loading feedback. false, used by onCreate, shows the loading view and the
     * empty view on error. true, used by the post-countdown reload, shows a modal progress dialog.
     * Each call issues a fresh detail request and rebuilds every detail view from the response.
     */
    protected void getData(boolean isDialog) {
        RetrofitUtils.getInstance().create(AuctionApi.class)
                .getAuctionDetail(auction_id, auction_date_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<AuctionDetailBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs synchronously on the thread that subscribes, before
                        // subscribeOn moves the work. Both callers run on the main thread, so
                        // showing UI here is allowed.
                        if (isDialog) {
                            ProgressDialogUtils.show(AnnounceDetailActivity.this);
                        } else {
                            showLoadingView();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (isDialog) {
                            ProgressDialogUtils.dismiss();
                        } else {
                            // onCompleted follows onNext, so in first-load mode the views are
                            // already filled when this runs.
                            layoutMain.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // In Rx, onCompleted is not called after onError, so on failure only this
                        // branch dismisses the dialog or replaces the page with the empty view.
                        if (isDialog) {
                            ProgressDialogUtils.dismiss();
                        } else {
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onNext(final ApiModel<AuctionDetailBean> basePageApiModel) {
                        // With a non-zero err_code nothing on screen changes, and bean keeps its
                        // previous value.
                        if (basePageApiModel.getErr_code() == 0) {
                            bean = basePageApiModel.getResult();
                            //倒计时
                            if (timer != null) {
                                // Cancelling before a new timer can be created means a reload
                                // never leaves two timers writing to the same TextView.
                                timer.cancel();
                            }
                            if (bean.getStatus() == 2) {

                                Date current_time = DateUtils.parseDatetime(bean.getCurrent_time());
                                Date expire_time = DateUtils.parseDatetime(bean.getReward_time());

                                long currentTime = current_time.getTime();
                                long expireTime = expire_time.getTime();

                                // Both instants come from the server response, so the device clock
                                // does not affect the length. A current_time of 12:00:00 and a
                                // reward_time of 12:03:00 give 180000 ms. At 1000 ms or less,
                                // including negative values, no timer starts and no automatic
                                // reload follows.
                                long millisInFuture = expireTime - currentTime;
                                if (millisInFuture > 1000) {
                                    // A 50 ms tick interval keeps the millisecond field of the
                                    // display visibly changing.
                                    timer = new CountDownTimer(millisInFuture, 50) {
                                        @Override
                                        public void onTick(long l) {
                                            // The remaining milliseconds are split into hours,
                                            // minutes, seconds and milliseconds, whatever the time
                                            // zone. For 3750000 ms this gives "01:02:30:00"; the
                                            // milliseconds print at least two digits, so 123 ms
                                            // shows as "123".
                                            String date = String.format("%02d:%02d:%02d:%02d", l / 3600000, l / 60000 % 60, l / 1000 % 60, l % 1000);
                                            tvCountDownTimer.setText(String.format(getResources().getString(R.string.format_reward_count_down), date));
                                        }

                                        @Override
                                        public void onFinish() {
                                            // onFinish runs on the main thread, so the status text
                                            // can be written directly.
                                            tvCountDownTimer.setText("揭晓中");
                                            // 稍延迟一段时间后重新获取
                                            handler.postDelayed(() -> getData(true), 3000);
                                        }
                                    };
                                    timer.start();
                                }
                            }
                            //图片轮播
                            if (bean.getPictures() != null && bean.getPictures().size() > 0) {
                                PictureAdapter mAdapter = new PictureAdapter(AnnounceDetailActivity.this, bean.getPictures());
                                pager.setAdapter(mAdapter);
                                indicator.setViewPager(pager);
                            }
                            //商品名称
                            tvName.setText(bean.getName());
                            //考虑是否显示倒计时
                            layoutAnnounceing.setVisibility(bean.getStatus() == 2 ? View.VISIBLE : View.GONE);
                            tvDateSn1.setText(String.format(getResources().getString(R.string.format_current_date_sn), bean.getDate_sn()));
                            //参与文字
                            tvJoin.setVisibility(bean.getJoined_count() <= 0 ? View.VISIBLE : View.GONE);
                            //参与人次和 幸运号码
                            layoutJoin.setVisibility(bean.getJoined_count() > 0 ? View.VISIBLE : View.GONE);
                            if (bean.getJoined_count() > 0) {

                                // Builds at most the first three numbers, each followed by a
                                // space: sns [a, b, c, d] gives "a b c ". A null or empty list
                                // gives "".
                                List<String> sn = bean.getSns();
                                StringBuffer strSns = new StringBuffer();
                                for (int i = 0;
                                     sn != null && i < sn.size()
                                             && i < 3; i++) {
                                    strSns.append(sn.get(i) + " ");
                                }
                                tvJoinedCount.setText(String.format(getResources().getString(R.string.format_goods_joined_count), bean.getJoined_count()));
                                tvJoinSn.setText(String.format(getResources().getString(R.string.format_auction_sns), strSns.toString()));
                                // The link for seeing all numbers appears only when joined_count
                                // exceeds 3. It is judged by the count, not by the size of the sns
                                // list.
                                tvShowSn.setVisibility(bean.getJoined_count() > 3 ? View.VISIBLE : View.GONE);
                            }
                            //中奖
                            layoutAfter.setVisibility(bean.getStatus() == 3 ? View.VISIBLE : View.GONE);
                            //头像
                            Uri uri = Uri.parse("res://com.jalvadex.mxep/2130837671");
                            if (StringUtils.isBlank(bean.getWinner_avatar())) {
                                ivAvatar.setImageURI(uri);
                            } else {
                                ivAvatar.setImageURI(Uri.parse(bean.getWinner_avatar()));
                            }
                            //中奖者
                            tvWinner.setText(String.format(getResources().getString(R.string.format_winner_name),
                                    StringUtils.isBlank(bean.getWinner()) ? "" : bean.getWinner()));
                            //期号
                            tvDateSn2.setText(String.format(getResources().getString(R.string.format_current_date_sn), bean.getDate_sn()));
                            //时间
                            tvRewardTime2.setText(String.format(getResources().getString(R.string.format_goods_reward_time),
                                    StringUtils.isBlank(bean.getBegin_time()) ? "" : bean.getBegin_time()));
                            //参与次数
                            tvWinnerJoinedCount.setText(String.format(getResources().getString(R.string.format_winner_join_count), bean.getWinner_joined_count()));
                            //揭晓时间
                            tvRewardTime.setText(String.format(getResources().getString(R.string.format_reward_time),
                                    StringUtils.isBlank(bean.getReward_time()) ? "" : bean.getReward_time()));
                            //查看号码
                            tvShowSn.setTextColor(getResources().getColor(R.color.link));
                            tvShowSn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            // The listener captures this response, so the dialog always shows the
                            // numbers from the most recent successful load. It is reattached on
                            // every reload.
                            tvShowSn.setOnClickListener(view -> {
                                JoinDialogFragment fragment = JoinDialogFragment.newInstance(basePageApiModel.getResult());
                                fragment.show(getSupportFragmentManager(), SnatchDetailActivity.class.getSimpleName());
                            });
                        }
                    }
                });
    }

    /**
     * At most one timer is active. It is created in onNext only for status 2, and cancelled on
     * each successful reload and in onDestroy.
     */
    CountDownTimer timer;
    /**
     * Runs the reload after the countdown; onDestroy drops it if it is still pending.
     */
    Handler handler = new Handler();

    /**
     * Runs only for a logged-in user; otherwise no request is made and the badge keeps its layout
     * state. Network errors are ignored. A non-zero err_code hides the badge, and a quantity of 0
     * also hides it even though its text is set to "0".
     */
    private void getShoppingCartQuantity() {
        if (LoginHelper.isLogin()) {
            RetrofitUtils.getInstance().create(ShoppingCartApi.class)
                    .getShoppingCartQuantity()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel<Integer>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(final ApiModel<Integer> basePageApiModel) {
                            if (basePageApiModel.getErr_code() == 0) {
                                tvCartNum.setVisibility(basePageApiModel.getResult() > 0 ? View.VISIBLE : View.GONE);
                                tvCartNum.setText(String.valueOf(basePageApiModel.getResult()));
                            } else {
                                tvCartNum.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * ButterKnife binds annotated fields regardless of where they are declared, so this field is
     * filled by the same bind call in onCreate.
     */
    @BindView(R.id.tv_cart_num)
    TextView tvCartNum;

    /**
     * Requests page 1 with 15 records for this period. An adapter is attached only when err_code
     * is 0, the result is non-null and the data is non-empty; otherwise, or on an error, the list
     * stays without one.
     */
    private void initRecords() {
        RetrofitUtils.getInstance().create(GoodsApi.class)
                .getAuctionRecords(auction_date_id, 1, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<GoodsRecordBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(final ApiModel<BasePage<GoodsRecordBean>> basePageApiModel) {
                        if (basePageApiModel.getErr_code() == 0 && basePageApiModel.getResult() != null && basePageApiModel.getResult().getData().size() > 0) {
                            QuickAdapter<GoodsRecordBean> adapter = new QuickAdapter<GoodsRecordBean>(AnnounceDetailActivity.this, R.layout.list_item_goods_record) {
                                @Override
                                protected void convert(BaseAdapterHelper helper, GoodsRecordBean item) {

                                    SimpleDraweeView image = helper.getView(R.id.sdv_avatar);
                                    // A blank avatar passes null, which clears the image, so a
                                    // recycled row does not keep the previous row's picture.
                                    image.setImageURI(StringUtils.isBlank(item.getAvatar()) ? null : Uri.parse(item.getAvatar()));
                                    helper.setText(R.id.tv_nickname, item.getNickname());
                                    // The format string receives joined_count and then
                                    // joined_time, in that order.
                                    helper.setText(R.id.tv_joined, String.format(
                                            getResources().getString(R.string.format_goods_joined_count_time),
                                            item.getJoined_count(),
                                            item.getJoined_time()));
                                }
                            };
                            adapter.addAll(basePageApiModel.getResult().getData());
                            listView.setAdapter(adapter);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Views are still attached right after super.onDestroy, so cancelling here still covers
        // any tick that could have touched them.
        super.onDestroy();
        // Stops the ticks touching views after destruction and keeps onFinish from scheduling
        // another reload; a reload already scheduled is dropped.
        if (timer != null) {
            timer.cancel();
        }
        // Passing null removes every callback and message posted to this handler, which includes
        // the delayed getData(true).
        handler.removeCallbacksAndMessages(null);
    }
}
