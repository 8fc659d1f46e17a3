/*
 * Shows the order number, amount due and balance of a SettlementBean and pays the order from the
 * balance when the button is pressed. The source extra is only kept to be forwarded to
 * PaymentSucceedActivity, which picks its record screen by it. A successful payment opens that
 * screen with request 100, and whatever it returns makes this activity finish with result 802.
 */
package com.jalvadex.mxep.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.shoppingcart.OrderAuctionBean;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaymentActivity extends BaseActivity {

    /**
     * Values of the "source" extra; PaymentSucceedActivity switches on these to label and route
     * its record button.
     */
    public static final int seckill = 1;  //秒杀
    public static final int FULL_BUY = 2;      //满就购
    public static final int CART = 3;      //购物车
    public static final int recharge = 4;  //充值
    public static final int buy_log = 5;   //开奖历史消费


    @BindView(R.id.tv_order_sn)
    TextView tvOrderSn;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.btn_payment)
    Button btnPayment;
    @BindView(R.id.tv_balance_error)
    TextView tvBalanceError;

    private int source;
    private SettlementBean settlementBean;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ButterKnife.bind(this);
        setTitle(R.string.order_payment);
        Intent intent = getIntent();
        // The field starts at 0, so a missing extra leaves source 0, which matches none of the
        // constants above.
        source = intent.getIntExtra("source", source);
        // The bean is read under its class's simple name, and every view below reads from it, so
        // the caller must put it there.
        settlementBean = (SettlementBean) intent.getSerializableExtra(SettlementBean.class.getSimpleName());
        String formatOrderSn = getResources().getString(R.string.format_order_sn);
        String formatNeedPay = getResources().getString(R.string.format_need_pay);
        String formatBalance = getResources().getString(R.string.format_balance);
        tvOrderSn.setText(String.format(formatOrderSn, settlementBean.getOrder_sn()));
        tvNeedPay.setText(String.format(formatNeedPay, settlementBean.getNeed_pay()));
        tvBalance.setText(String.format(formatBalance, settlementBean.getBalance()));
        initListener();
        // Payment is allowed only when the balance covers the amount: need_pay 50 with balance 30
        // disables the button and shows the balance error, while equal values leave it enabled.
        if (settlementBean.getNeed_pay() > settlementBean.getBalance()) {
            btnPayment.setEnabled(false);
            tvBalanceError.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        btnPayment.setOnClickListener(view -> {
            // The request runs on the io scheduler and its callbacks on the main thread, so the
            // dialog and toasts can be used inside them.
            RetrofitUtils.getInstance().create(ShoppingCartApi.class)
                    .orderPayment(settlementBean.getOrder_sn())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel<OrderAuctionBean>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The progress dialog opens before the request; onCompleted or onError
                            // closes it.
                            ProgressDialogUtils.show(PaymentActivity.this);
                        }

                        @Override
                        public void onCompleted() {
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request dismisses the dialog and says so, and the button
                            // can be pressed again.
                            ProgressDialogUtils.dismiss();
                            ToastUtils.getInstance().show("支付失败，请稍候再试！");
                        }

                        @Override
                        public void onNext(ApiModel<OrderAuctionBean> orderAuctionBeanApiModel) {
                            // Only err_code 0 opens the success screen, carrying the result bean
                            // and source; any other code shows the server's err_msg and leaves the
                            // button usable for another try, with onCompleted closing the dialog.
                            if (orderAuctionBeanApiModel.getErr_code() == 0) {
                                Intent intent = new Intent(PaymentActivity.this, PaymentSucceedActivity.class);
                                intent.putExtra("source", source);
                                intent.putExtra(OrderAuctionBean.class.getSimpleName(), orderAuctionBeanApiModel.getResult());
                                startActivityForResult(intent, 100);
                            } else {
                                ToastUtils.getInstance().show(orderAuctionBeanApiModel.getErr_msg());
                            }
                        }
                    });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer if one was set, so it cannot fire after the activity is gone.
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from request 100, including a plain back from the success screen, ends this
        // screen with 802 as well.
        if (requestCode == 100) {
            setResult(802);
            finish();
        }
    }
}
