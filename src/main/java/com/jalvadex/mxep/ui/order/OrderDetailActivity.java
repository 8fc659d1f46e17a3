/*
 * Shows one order, fetched by the id passed in the intent, and fills the screen's views from the
 * loaded bean. The order's status code decides which action buttons appear. For an unpaid order
 * (status 1), a TimerTask ticking every 100 ms counts down to expire_time on the UI thread. The
 * cancel, receipt and delete buttons go through OrderController, and on success set result 101 and
 * then reload or finish. Payment opens PaymentActivity, and a paid result there triggers a reload.
 * The buttons read bean, so they rely on a completed load.
 */
package com.jalvadex.mxep.ui.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.controller.OrderController;
import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.order.GoodsHistoryDetailBean;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.payment.PaymentActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {


    /**
     * Views are injected by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_pay_time)
    TextView tvPayTime;
    @BindView(R.id.tv_add_address)
    TextView tvAddAddress;
    @BindView(R.id.progressBar_address)
    ProgressBar progressBarAddress;
    @BindView(R.id.layout_address)
    LinearLayout layoutAddress;
    @BindView(R.id.tv_contact_name)
    TextView tvContactName;
    @BindView(R.id.tv_contact_mobile)
    TextView tvContactMobile;
    @BindView(R.id.tv_contact_default)
    TextView tvContactDefault;
    @BindView(R.id.tv_contact_address)
    TextView tvContactAddress;
    @BindView(R.id.iv_goods)
    SimpleDraweeView ivGoods;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_goods_price)
    TextView tvGoodsPrice;
    @BindView(R.id.tv_goods_quantity)
    TextView tvGoodsQuantity;
    @BindView(R.id.tv_actual_money)
    TextView tvActualMoney;
    @BindView(R.id.tv_goods_total_price)
    TextView tvGoodsTotalPrice;
    @BindView(R.id.tv_order_sn)
    TextView tvOrderSn;
    @BindView(R.id.tv_create_time)
    TextView tvCreateTime;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_payment)
    Button btnPayment;
    @BindView(R.id.btn_receipt)
    Button btnReceipt;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.layout_option)
    LinearLayout layoutOption;


    /**
     * Read from the "order_id" extra with the field's own default as the fallback, so it stays 0
     * when the extra is absent.
     */
    private int order_id;
    private OrderController orderController;
    /**
     * Holds the latest successfully loaded order and is replaced on each load. The countdown task
     * and every click handler read it.
     */
    GoodsHistoryDetailBean bean;
    /**
     * Milliseconds taken off the server's remaining time. It starts at 1000 and grows by 100 per
     * tick, so it tracks the time passed since the load plus one second.
     */
    long elapsedMillis = 1000;
    /**
     * A single Timer thread runs the countdown task. The task is scheduled on it at most once,
     * guarded by counting.
     */
    private Timer timer = new Timer();
    /** A TimerTask can be scheduled once only, so a reload while unpaid keeps the running task. */
    private boolean counting;
    /**
     * Runs on the timer thread every 100 ms, and posts its work to the UI thread because it reads
     * bean and writes views.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A paid or cancelled order (after a reload) no longer counts down.
                        if (bean.getStatus() != 1) {
                            task.cancel();
                            return;
                        }
                        // Formats the remaining milliseconds as a Date in UTC, so that no zone
                        // offset shifts the minutes, showing minutes, seconds and milliseconds.
                        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss:SS");
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // Both server times are parsed in the same default zone, so only their
                        // difference is used.
                        Date currenTimeZone = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .parse(bean.getCurrent_time());
                        Date expireTimeZone = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .parse(bean.getExpire_time());
                        long current_time = currenTimeZone.getTime();
                        long expire_time = expireTimeZone.getTime();
                        // For example, current 10:00:00 and expire 10:30:00 give 1,800,000 ms. The
                        // first tick subtracts 1000, giving 1,799,000, shown as "29:59:00".
                        long difference = expire_time - current_time - elapsedMillis;
                        Date date = new Date(difference);
                        // Advances by the same 100 ms as the schedule period, so the next tick
                        // shows 100 ms less.
                        elapsedMillis = elapsedMillis + 100;
                        if (difference <= 0) {
                            // Once time runs out, the cancel and pay buttons are hidden with their
                            // row, the task stops and the expired text replaces the countdown.
                            layoutOption.setVisibility(View.GONE);
                            task.cancel();
                            tvPayTime.setText("已失效");
                        } else {
                            tvPayTime.setText(String.format(getResources().getString(R.string.format_payment_count_down), formatter.format(date)));
                        }

                    } catch (ParseException e) {
                        // A malformed time string only logs. That tick draws nothing, and the next
                        // tick parses again.
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);
        setTitle(R.string.order_detail);
        orderController = new OrderController(this);
        order_id = getIntent().getIntExtra("order_id", order_id);
        // Loads the order. The views stay in their layout state until the response arrives.
        getData();

    }

    @Override
    protected void getData() {
        super.getData();
        // The request runs on the io scheduler and its result is delivered on the main thread. The
        // progress dialog opens in onStart and closes on completion or error.
        RetrofitUtils.getInstance().create(MineApi.class).getGoodsHistoryDetail(order_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ApiModel<GoodsHistoryDetailBean>>() {
            @Override
            public void onStart() {
                super.onStart();
                ProgressDialogUtils.show(OrderDetailActivity.this);
            }

            @Override
            public void onCompleted() {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the dialog closes and the screen keeps whatever it showed before.
                ProgressDialogUtils.dismiss();

            }

            @Override
            public void onNext(ApiModel<GoodsHistoryDetailBean> goodsHistoryDetailBeanApiModel) {
                // A non-zero err_code or a null result changes nothing, and bean keeps its
                // previous value unless the result was null.
                if (goodsHistoryDetailBeanApiModel.getErr_code() == 0) {
                    bean = goodsHistoryDetailBeanApiModel.getResult();
                    if (bean != null) {
                        tvStatus.setText(OrderStatus.getStatuName(bean.getStatus()));
                        // Sets the status description, which status 1 then replaces with the
                        // countdown.
                        tvPayTime.setText(OrderStatus.getStatuInfo(bean.getStatus()));
                        if (bean.getStatus() == 1) {
                            tvPayTime.setText("");
                            // Delay 0 fills tvPayTime on the first tick. That is why it is cleared
                            // just above rather than left with the status info. A reload counts
                            // again from the new current_time.
                            elapsedMillis = 1000;
                            if (!counting) {
                                counting = true;
                                timer.schedule(task, 0, 100);
                            }
                        }
                        // Swaps the address spinner for the filled address block once data exists.
                        progressBarAddress.setVisibility(View.GONE);
                        layoutAddress.setVisibility(View.VISIBLE);
                        tvContactName.setText(bean.getConsignee());
                        // The mobile field is cleared instead of being filled from the bean.
                        tvContactMobile.setText("");
                        ivGoods.setImageURI(Uri.parse(bean.getThumb()));
                        tvName.setText(bean.getName());
                        tvGoodsPrice.setText(String.format(getResources().getString(R.string.format_cny), bean.getPrice()));
                        tvGoodsQuantity.setText(String.format(getResources().getString(R.string.format_quantity), bean.getQuantity()));
                        tvActualMoney.setText(String.format(getResources().getString(R.string.format_cny), bean.getActual_money()));
                        tvGoodsTotalPrice.setText(String.format(getResources().getString(R.string.format_cny), bean.getTotal_price()));
                        tvOrderSn.setText(String.format(getResources().getString(R.string.format_order_detail_sn), bean.getOrder_sn()));
                        tvCreateTime.setText(String.format(getResources().getString(R.string.format_order_time), bean.getCreate_time()));
                        // Status to buttons: 1 shows cancel and pay, 21 shows receipt, -1 and 100
                        // show delete. The row is shown only for these four statuses, so it is
                        // never empty when visible.
                        layoutOption.setVisibility((bean.getStatus() == -1 || bean.getStatus() == 1 || bean.getStatus() == 21 || bean.getStatus() == 100) ? View.VISIBLE : View.GONE);
                        btnCancel.setVisibility(bean.getStatus() == 1 ? View.VISIBLE : View.GONE);
                        btnPayment.setVisibility(bean.getStatus() == 1 ? View.VISIBLE : View.GONE);
                        btnReceipt.setVisibility(bean.getStatus() == 21 ? View.VISIBLE : View.GONE);
                        btnDelete.setVisibility((bean.getStatus() == -1 || bean.getStatus() == 100) ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }

    @OnClick({R.id.btn_cancel, R.id.btn_payment, R.id.btn_receipt, R.id.btn_delete})
    public void OnClick(View view) {
        // Every action sends bean's order id rather than order_id, so it needs a completed load.
        switch (view.getId()) {
            case R.id.btn_cancel:
                // After a successful cancel the order is reloaded so status and buttons reflect
                // the new state, and result 101 has the caller reload its list.
                orderController.cancelOrder(bean.getOrder_id(), new BaseCall() {
                    @Override
                    public void onBasicClick(Object data) {
                        setResult(101);
                        getData();
                    }
                });
                break;
            case R.id.btn_payment:
                // The server returns a settlement for this order, which is handed to the payment
                // screen.
                orderController.orderByPay(bean.getOrder_id(), new BaseCall<SettlementBean>() {
                    @Override
                    public void onBasicClick(SettlementBean data) {
                        Intent intent = new Intent(OrderDetailActivity.this, PaymentActivity.class);
                        // Marks the payment as coming from the order history, so PaymentActivity
                        // can tell this source apart.
                        intent.putExtra("source", PaymentActivity.buy_log);
                        intent.putExtra(SettlementBean.class.getSimpleName(), data);
                        // Request code 100 is the one onActivityResult checks.
                        startActivityForResult(intent, 100);
                    }
                });
                break;
            case R.id.btn_receipt:
                // Confirming receipt follows the cancel flow: it signals the caller, then reloads
                // so that status and buttons update.
                orderController.receiptOrder(bean.getOrder_id(), new BaseCall() {
                    @Override
                    public void onBasicClick(Object data) {
                        setResult(101);
                        getData();
                    }
                });
                break;
            case R.id.btn_delete:
                orderController.deleteOrder(bean.getOrder_id(), new BaseCall() {
                    @Override
                    public void onBasicClick(Object data) {
                        // Result 101 has the caller reload its list, where this order is gone.
                        setResult(101);
                        // Closes the screen, since the deleted order has nothing left to show.
                        finish();
                    }
                });
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no further ticks post updates to this destroyed screen's
        // views.
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 802 from the payment screen (paid) triggers a reload, and result 101 has the
        // caller reload its list. Any other result keeps the current data.
        if (requestCode == 100 && resultCode == 802) {
            setResult(101);
            getData();
        }
    }
}
