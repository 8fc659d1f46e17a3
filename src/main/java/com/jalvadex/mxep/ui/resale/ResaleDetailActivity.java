/*
 * Shows one resale item fetched by the resale_id intent extra: a square picture pager, name,
 * price, savings, an HTML description and a countdown to the sale's end. getData loads the item
 * off the main thread and fills the views on it. Until a response with error code 0 arrives, bean
 * stays null and the share and buy buttons do nothing. The countdown runs from the server's
 * current time to the end time, and when it runs out the screen closes three seconds later.
 * onDestroy cancels the timer so it stops writing to views after the activity is gone.
 */
package com.jalvadex.mxep.ui.resale;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvadex.android.framework.utils.DateUtils;
import com.jalvadex.android.framework.utils.DisplayUtils;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.PictureAdapter;
import com.jalvadex.mxep.controller.ShareController;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.UmengShareBean;
import com.jalvadex.mxep.model.resale.ResaleBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.ResaleApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.goods.ConfrimOrderActivity;
import com.jalvadex.viewpagerindicator.CirclePageIndicator;

import java.util.Date;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResaleDetailActivity extends BaseActivity {
    /**
     * Set from a successful response in getData and read by the share and buy listeners.
     */
    ResaleBean bean ;
    @BindView(R.id.tv_goods_name)
    TextView tvGoodsName;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_save_money)
    TextView tvSaveMoney;
    private int resale_id;
    @BindView(R.id.layout_product_images)
    FrameLayout layoutProductImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resale_detail);
        ButterKnife.bind(this);
        setHideTitle();
        // Falls back to the field's current value, which is 0 at this point, when the extra is
        // missing.
        resale_id = getIntent().getIntExtra("resale_id", resale_id);
        int width = DisplayUtils.getWidth(this);

        // Makes the picture area a square as wide as the screen, for example 1080 by 1080 on a
        // display 1080 pixels wide.
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(width,width);
        layoutProductImages.setLayoutParams(params);
        mWebView.setFocusable(false);
        initListener();
        // Listeners are attached before the data loads; they check bean themselves.
        getData();
    }


    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    @BindView(R.id.tv_count_down_timer)
    TextView tvCountDownTimer;

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bean is set only after getData has loaded the item successfully; until then
                // the tap does nothing.
                if (bean == null) {
                    return;
                }
                UmengShareBean shareBean = new UmengShareBean();
                shareBean.setTitle(bean.getGoods_name());
                shareBean.setText(bean.getDesc());
                shareBean.setTargetUrl(bean.getShare_uri());
                shareBean.setMedia(bean.getThumb());
                new ShareController(ResaleDetailActivity.this).openShare(shareBean);
            }
        });
        btnNowBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean == null) {
                    return;
                }
                // Passes a Goods with only the id, name and thumb to the order confirmation
                // screen, keyed by the Goods class's simple name.
                Intent intent =  new Intent();
                Goods goods = new Goods();
                goods.setGoods_id(bean.getGoods_id());
                goods.setName(bean.getGoods_name());
                goods.setThumb(bean.getThumb());
                intent.setClass(ResaleDetailActivity.this, ConfrimOrderActivity.class);
                intent.putExtra(Goods.class.getSimpleName(), goods);
                ResaleDetailActivity.this.startActivity(intent);
            }
        });
    }

    @BindView(R.id.wvAttention)
    WebView mWebView;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.btn_now_buy)
    Button btnNowBuy;
    @Override
    protected void getData() {
        super.getData();
        // The request runs on the io scheduler and the subscriber runs on the main thread, so the
        // callbacks below can touch views directly.
        RetrofitUtils.getInstance().create(ResaleApi.class).getResaleDetail(resale_id).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<ResaleBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs before the request is sent, so the loading view appears
                        // first.
                        showLoadingView();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure shows the empty view; a delivered response
                        // with a non-zero error code does the same further down.
                        showEmptyView();
                    }

                    @Override
                    public void onNext(final ApiModel<ResaleBean> resaleBeanApiModel) {
                        if (resaleBeanApiModel.getErr_code() == 0) {
                            // layoutMain is hidden once a good response arrives.
                            ResaleDetailActivity.this.layoutMain.setVisibility(View.GONE);
                            bean = resaleBeanApiModel.getResult();
                            // The pager and indicator are only set up when there is at least one
                            // picture.
                            if (bean.getPictures() != null && bean.getPictures().size() > 0) {
                                PictureAdapter mAdapter = new PictureAdapter(ResaleDetailActivity.this, bean.getPictures());
                                pager.setAdapter(mAdapter);
                                indicator.setViewPager(pager);
                            }

                            tvGoodsName.setText(bean.getGoods_name());
                            tvPrice.setText(String.format(getResources().getString(R.string.format_cny),bean.getPrice()));
                            tvSaveMoney.setText(String.format(getResources().getString(R.string.format_seckill_save_price), bean.getSave_money()));

                            if (!StringUtils.isBlank(bean.getDesc())) {
                                mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                                final WebSettings webSettings = mWebView.getSettings();
                                webSettings.setJavaScriptEnabled(true);
                                mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                                mWebView.getSettings().setJavaScriptEnabled(true);
                                // The description is raw HTML, and the prepended style stretches
                                // every image to the view's width. A blank description leaves the
                                // web view empty.
                                mWebView.loadDataWithBaseURL(null, "<style type=\"text/css\">img{width:100%}</style>" + bean.getDesc(), "text/html", "utf-8", null);
                            }

                            // Both times come from the server, so the countdown does not depend on
                            // the device clock.
                            Date currentDate = DateUtils.parseDatetime(bean.getCurrent_time());
                            Date endDate = DateUtils.parseDatetime(bean.getEnd_time());
                            long current = currentDate.getTime();
                            long expire_time = endDate.getTime() - current;
                            // With one second or less remaining, no timer is created and the
                            // countdown text is left as it is.
                            if(expire_time>1000){
                            // The timer ticks every 50 ms, so the shown second changes close to
                            // each real second boundary.
                            timer = new CountDownTimer(expire_time, 50) {

                                @Override
                                public void onTick(long millisecond) {
                                    // Each unit is divided from the full total first and only then
                                    // reduced to its remainder. For 90061000 ms left: 90061 s
                                    // gives 1501 min, then 25 h, then 1 day, and the remainders
                                    // give 1 s, 1 min and 1 h.
                                    long second = millisecond / 1000;
                                    long minute = second / 60;
                                    long hour = minute / 60;
                                    long day = hour / 24;
                                    second %= 60;
                                    minute %= 60;
                                    hour %= 24;

                                    tvCountDownTimer.setText(String.format(getResources().getString(R.string.format_resale_countdown),day, hour, minute, second));
                                }

                                @Override
                                public void onFinish() {
                                    // After the end, the closing notice stays on screen for 3000
                                    // ms before the activity finishes.
                                    tvCountDownTimer.setText("即将结束");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    },3000);
                                }
                            };
                            timer.start();
                            }

                        } else {
                            showEmptyView();
                        }
                    }
                });
    }
    /**
     * Null until getData starts a countdown; onDestroy cancels it if one is present.
     */
    CountDownTimer timer;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timer!=null)
            timer.cancel();
    }
}
