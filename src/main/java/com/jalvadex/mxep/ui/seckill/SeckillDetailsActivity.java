/*
 * Shows one flash-sale item, picked by the "id" and "label" intent extras, and lets the user
 * reserve it, buy it or share it. onCreate reads the extras, sets the click listeners and calls
 * getData. The detail response fills the image pager, the reservation progress, the HTML
 * description and the buy button, and is kept in bean. The buy and share listeners read that kept
 * bean, so they rely on a load having delivered a result. A successful reservation, or a login
 * that returns result 501, calls getData again so the screen shows the new status.
 */
package com.jalvadex.mxep.ui.seckill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvadex.android.framework.utils.DisplayUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.PictureAdapter;
import com.jalvadex.mxep.controller.ShareController;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.UmengShareBean;
import com.jalvadex.mxep.model.flashsale.FlashDetailBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.FlashSaleApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;
import com.jalvadex.viewpagerindicator.CirclePageIndicator;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**秒杀详情*/
public class SeckillDetailsActivity extends BaseActivity {

    /**
     * Bound by ButterKnife.bind in onCreate; every view field below is usable only after that
     * call.
     */
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_flash_price)
    TextView tvFlashPrice;
    @BindView(R.id.tv_save_price)
    TextView tvSavePrice;
    @BindView(R.id.pb_progressbar)
    ProgressBar pbProgressbar;
    @BindView(R.id.tv_meet)
    TextView tvMeet;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.btn_buy)
    Button btnBuy;
    @BindView(R.id.wvDesc)
    WebView wvDesc;
    @BindView(R.id.layout_product_images)
    FrameLayout layoutProductImages;

    /**
     * Sent with the detail request and the reservation request, and passed on to the confirm-order
     * screen together with label.
     */
    private int id;
    private String label;
    /**
     * Result of the last detail response with error code 0; replaced on each successful reload and
     * read by the buy and share listeners.
     */
    private FlashDetailBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seckill_details);
        ButterKnife.bind(this);
        setHideTitle();
        // The default is the field's current value, 0 on a fresh instance, so a missing extra
        // requests item 0.
        id = getIntent().getIntExtra("id", id);
        label = getIntent().getStringExtra("label");
        initListener();
        getData();
    }

    private void initListener() {
        // Status 1 means reservation is open, so the click reserves. Statuses 2 and 3 open the
        // confirm-order screen with id, label, thumbnail and name. Any other status makes the
        // click do nothing.
        btnBuy.setOnClickListener(v -> {
            if (bean.getStatus() == 1) {
                reservationFlash();
            } else if (bean.getStatus() == 2 || bean.getStatus() == 3) {
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("label", label);
                intent.putExtra("thumb", bean.getThumb());
                intent.putExtra("name", bean.getName());
                intent.setClass(this, SeckillConfirmOrderActivity.class);
                startActivity(intent);
            }

        });
        btnBack.setOnClickListener(v -> finish());

        // The share content comes from the loaded item: its name is the title, its description the
        // text, its share URI the target and its thumbnail the media.
        ivShare.setOnClickListener(v -> {
            UmengShareBean shareBean = new UmengShareBean();
            shareBean.setTitle(bean.getName());
            shareBean.setText(bean.getDescription());
            shareBean.setTargetUrl(bean.getShare_uri());
            shareBean.setMedia(bean.getThumb());
            new ShareController(SeckillDetailsActivity.this).openShare(shareBean);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen directly and returns true, so the base class never
        // handles it. Every other key falls through to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void getData() {
        super.getData();
        RetrofitUtils
                .getInstance()
                .create(FlashSaleApi.class)
                .getFlashDetail(id, label)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<FlashDetailBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Runs when the subscription starts, before any response arrives.
                        showLoadingView();
                    }
                    @Override
                    public void onCompleted() {
                        // bean can still hold a result from an earlier load, so this also runs
                        // after a reload whose response had a nonzero error code.
                        if (bean != null) {
                            layoutMain.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // On a network or parsing failure the empty view is shown. bean and the
                        // views keep whatever an earlier load set.
                        showEmptyView();
                    }
                    @Override
                    public void onNext(ApiModel<FlashDetailBean> apiModel) {
                        // Only error code 0 updates the screen. Any other code shows the empty
                        // view and leaves bean unchanged.
                        if (apiModel.getErr_code() == 0) {
                            bean = apiModel.getResult();

                            // The image area becomes a square as wide as the screen; for example,
                            // a 1080 px wide display gives 1080 by 1080. When there are no
                            // pictures, the pager gets no adapter.
                            if(bean.getPics() != null && bean.getPics().size() > 0) {
                                //Item布局
                                int width = DisplayUtils.getWidth(SeckillDetailsActivity.this);
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);
                                layoutProductImages.setLayoutParams(param);

                                //#1添加适配器
                                PictureAdapter mAdapter = new PictureAdapter(SeckillDetailsActivity.this, bean.getPics());
                                pager.setAdapter(mAdapter);
                                //#2设置指示器
                                indicator.setViewPager(pager);
                            }

                            // Fills the template with the current count and the number still
                            // needed; for example, 30 reservations against a minimum of 50 gives
                            // 30 and 20.
                            String s = String.format(getResources().getString(R.string.format_meet),bean.getReservation_count(),bean.getMin_reservation()-bean.getReservation_count());
                            tvName.setText(bean.getName());
                            tvFlashPrice.setText(String.format(getResources().getString(R.string.format_dream_momey), bean.getFlash_price()));
                            tvSavePrice.setText(String.format(getResources().getString(R.string.format_seckill_save_price), bean.getSave_price()));
                            // The bar's maximum is the minimum reservation count, so 30 of 50
                            // fills it to 60 percent. Once the count reaches the minimum, the bar
                            // is full.
                            pbProgressbar.setMax(bean.getMin_reservation());
                            pbProgressbar.setProgress(bean.getReservation_count());
                            // When the count reaches or passes the minimum, the fixed text
                            // replaces s. This keeps a zero or negative remaining number off the
                            // screen.
                            tvMeet.setText(bean.getReservation_count() >= bean.getMin_reservation() ? "人数已满足":s);
                            tvMeet.setVisibility(View.VISIBLE);

                            // The prepended style scales every image inside the description to the
                            // WebView's width. The base URL and the history URL are both null.
                            wvDesc.loadDataWithBaseURL(null, "<style type=\"text/css\">img{width:100%}</style>" + bean.getDescription(), "text/html", "utf-8", null);
                            wvDesc.clearFocus();


                            // Button state by status: 1 enabled, showing the prepay; 2 disabled,
                            // waiting; 3 enabled, buy now; 4 and 5 disabled with the buy-now text;
                            // 6 disabled, time ended. Any other status leaves the button as it
                            // was.
                            if (bean.getStatus() == 1) {
                                btnBuy.setEnabled(true);
                                // intValue truncates the prepay toward zero, so a prepay of 9.9 is
                                // shown as 9.
                                btnBuy.setText(String.format(getResources().getString(R.string.format_seckill_flash_price), new Double(bean.getPrepay()).intValue()));
                            } else if (bean.getStatus() == 2) {
                                btnBuy.setEnabled(false);
                                btnBuy.setText(getResources().getString(R.string.waiting_seckill));
                            } else if (bean.getStatus() == 3) {//现在购买
                                btnBuy.setEnabled(true);
                                btnBuy.setText(getResources().getString(R.string.now_buy));
                            } else if(bean.getStatus() == 4){
                                btnBuy.setEnabled(false);
                                btnBuy.setText(getResources().getString(R.string.now_buy));
                            }else if(bean.getStatus() == 5){
                                btnBuy.setEnabled(false);
                                btnBuy.setText(getResources().getString(R.string.now_buy));
                            }else if(bean.getStatus() == 6){
                                btnBuy.setEnabled(false);
                                btnBuy.setText(getResources().getString(R.string.seckill_time_end));
                            }
                        } else {
                            showEmptyView();
                        }
                    }
                });
    }



    private void reservationFlash(){
        // A user who is not logged in goes to the login screen with request code 100 instead. The
        // reservation is not sent then, and onActivityResult handles the return.
        if(LoginHelper.isLogin()) {
            RetrofitUtils
                    .getInstance()
                    .create(FlashSaleApi.class)
                    .reservationFlash(id, label)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The dialog opens when the request starts and is dismissed in both
                            // onCompleted and onError, so it closes however the stream ends.
                            ProgressDialogUtils.show(SeckillDetailsActivity.this);
                        }
                        @Override
                        public void onCompleted() {
                            ProgressDialogUtils.dismiss();
                        }
                        @Override
                        public void onError(Throwable e) {
                            ProgressDialogUtils.dismiss();
                        }
                        @Override
                        public void onNext(ApiModel apiModel) {
                            if (apiModel.getErr_code() == 0) {
                                ToastUtils.getInstance().show("获取抢购权成功！");
                                // Result 101 tells the calling screen a reservation was made. The
                                // reload refreshes the status, so the button moves past status 1.
                                setResult(101);
                                getData();
                            }else{
                                // A nonzero error code only shows the server's message; there is
                                // no reload.
                                ToastUtils.getInstance().show(apiModel.getErr_msg());
                            }
                        }
                    });
        }else{
            startActivityForResult(new Intent(this,LoginActivity.class),100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 returning 501 reloads the detail. The reservation itself is not
        // retried, so the user must tap the button again.
        if(requestCode == 100){
            if(resultCode == 501){//登录成功
                getData();
            }
        }
    }
}
