/*
 * Loads a recharge template holding rules, amounts and payment types. Amounts appear in a
 * three-column grid and payment types in a list, each through a single-choice adapter whose first
 * item starts chosen. Confirm sends the chosen amount and pay type to create an order. An Alipay
 * payload is handed to AliPayClientActivity under request code 100, and that screen's result code
 * decides whether events are posted and this screen closes with 802. The amount adapter's onChosen
 * hook keeps the footer price matching the chosen amount.
 */
package com.jalvadex.mxep.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.event.LogoutEvent;
import com.jalvadex.mxep.event.RechargeEvent;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.recharge.PaymentParameterBean;
import com.jalvadex.mxep.model.recharge.RechargeTemplateBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.RechargeApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.payment.AliPayClientActivity;
import com.jalvadex.mxep.utils.ArithUtil;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 梦想币充值：选金额和支付方式，创建充值单后交给支付宝付款。
 * Bound by the committed RechargeActivity_ViewBinding.
 */
public class RechargeActivity extends BaseActivity {
    @BindView(R.id.tv_rules)
    TextView tvRules;
    @BindView(R.id.rv_payment)
    RecyclerView rvPayment;
    @BindView(R.id.rv_money)
    RecyclerView rvMoney;
    @BindView(R.id.tv_footer_price)
    TextView tvFooterPrice;
    @BindView(R.id.btn_footer_confirm)
    Button btnFooterConfirm;

    /**
     * Amount adapter whose onChosen writes the chosen amount into the footer, both on first load
     * and on every tap.
     */
    private ChoiceAdapter<Double> moneyAdapter;
    /**
     * Payment adapter; it keeps the empty onChosen, so choosing a payment type only moves the
     * highlight.
     */
    private ChoiceAdapter<RechargeTemplateBean.PaymentBean> paymentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitle(R.string.recharge);
        moneyAdapter = new ChoiceAdapter<Double>(R.layout.list_item_recharge_money) {
            @Override
            protected void convert(BaseViewHolder helper, Double item) {
                // The super call sets the row's selected state and its click listener; without it
                // the row would neither highlight nor respond to taps.
                super.convert(helper, item);
                helper.setText(R.id.tv_money, yuan(item));
            }

            @Override
            void onChosen(Double item) {
                tvFooterPrice.setText(yuan(item));
            }
        };
        paymentAdapter = new ChoiceAdapter<RechargeTemplateBean.PaymentBean>(R.layout.list_item_pay_type) {
            @Override
            protected void convert(BaseViewHolder helper, RechargeTemplateBean.PaymentBean item) {
                super.convert(helper, item);
                helper.setText(R.id.tv_name, item.getName());
            }
        };
        // Amounts are laid out three per row, e.g. six amounts fill two rows.
        rvMoney.setLayoutManager(new GridLayoutManager(this, 3));
        rvMoney.setAdapter(moneyAdapter);
        rvPayment.setLayoutManager(new LinearLayoutManager(this));
        rvPayment.setAdapter(paymentAdapter);
        getData();
    }

    /**
     * Grid cells and the footer both go through this, so an amount reads the same in both places:
     * the number is passed through ArithUtil.formatMostDiscount and the result is placed into the
     * format_yuan string.
     */
    private String yuan(double money) {
        return String.format(getString(R.string.format_yuan), ArithUtil.formatMostDiscount(money));
    }

    @Override
    protected void getData() {
        RetrofitUtils.getInstance().create(RechargeApi.class).getRecharges()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<RechargeTemplateBean>>() {
                    @Override
                    public void onStart() {
                        showLoadingView();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showEmptyView();
                    }

                    @Override
                    public void onNext(ApiModel<RechargeTemplateBean> model) {
                        if (model.getErr_code() != 0) {
                            ToastUtils.getInstance().show(model.getErr_msg());
                            showEmptyView();
                            return;
                        }
                        RechargeTemplateBean bean = model.getResult();
                        tvRules.setText(bean.getRules());
                        // setChoices resets the choice to the first amount and, through onChosen,
                        // puts that amount in the footer.
                        moneyAdapter.setChoices(bean.getMoneys());
                        paymentAdapter.setChoices(bean.getPayments());
                        layoutMain.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 创建充值单；支付宝的付款信息交给 AliPayClientActivity
     */
    @OnClick(R.id.btn_footer_confirm)
    void onConfirm() {
        // Both values come from each adapter's chosen index, which is the first item unless the
        // user tapped another.
        Double money = moneyAdapter.getChosen();
        RechargeTemplateBean.PaymentBean payment = paymentAdapter.getChosen();
        // With nothing chosen in either list, the tap is ignored without a message.
        if (money == null || payment == null) {
            return;
        }
        RetrofitUtils.getInstance().create(RechargeApi.class).getRecharge(money, payment.getPay_type())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<PaymentParameterBean>>() {
                    @Override
                    public void onStart() {
                        // The dialog opened here is closed in onCompleted or onError, whichever
                        // ends the request.
                        ProgressDialogUtils.show(RechargeActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtils.dismiss();
                        ToastUtils.getInstance().show(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiModel<PaymentParameterBean> model) {
                        // A nonzero err_code only shows the server message; the user stays on this
                        // screen with the same choices.
                        if (model.getErr_code() != 0) {
                            ToastUtils.getInstance().show(model.getErr_msg());
                        } else if (!StringUtils.isBlank(model.getResult().getAlipay())) {
                            Intent intent = new Intent(RechargeActivity.this, AliPayClientActivity.class);
                            // The Alipay payload is passed as "payInfo"; the payment screen
                            // answers through onActivityResult with request code 100.
                            intent.putExtra("payInfo", model.getResult().getAlipay());
                            startActivityForResult(intent, 100);
                        } else {
                            // the app carries no WeChat payment SDK
                            ToastUtils.getInstance().show(R.string.wechat_pay_unsupported);
                        }
                    }
                });
    }

    /**
     * 802: paid; 816: left unpaid (or still pending). LogoutEvent makes MineFragment fetch the new balance, as the exchange screens do.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On 802 this screen posts both events, passes 802 on to its own caller and closes; any
        // other result code is ignored.
        if (requestCode == 100 && resultCode == 802) {
            EventBus.getDefault().post(new RechargeEvent());
            EventBus.getDefault().post(new LogoutEvent());
            setResult(802);
            finish();
        } else if (requestCode == 100 && resultCode == 816) {
            ToastUtils.getInstance().show(R.string.recharge_unpaid);
        }
    }

    /**
     * One chosen item, the first at start; the chosen row's view is selected.
     */
    private static class ChoiceAdapter<T> extends BaseQuickAdapter<T> {
        /**
         * Index of the chosen row; setChoices resets it to 0 and a tap sets it to the tapped row's
         * layout position.
         */
        private int chosen;

        ChoiceAdapter(int layoutResId) {
            super(layoutResId, null);
        }

        /**
         * Order matters: the index is reset before the new data is set, so getChosen reads the
         * first item of the new list, and onChosen is called only when that item is non-null.
         */
        void setChoices(List<T> data) {
            chosen = 0;
            setNewData(data);
            if (getChosen() != null) {
                onChosen(getChosen());
            }
        }

        /**
         * Looks up the item at the chosen index in the adapter's current data.
         */
        T getChosen() {
            return getItem(chosen);
        }

        /**
         * Hook for subclasses, called with the newly chosen item after a tap or after setChoices;
         * the default does nothing.
         */
        void onChosen(T item) {
        }

        @Override
        protected void convert(final BaseViewHolder helper, T item) {
            // Set on every bind, so a recycled view never keeps the highlight of a row it showed
            // before.
            helper.getConvertView().setSelected(helper.getLayoutPosition() == chosen);
            helper.getConvertView().setOnClickListener(v -> {
                // Tapping row 2 of six amounts sets chosen to 2; notifyDataSetChanged rebinds
                // every row so only row 2 stays selected, then onChosen shows that amount in the
                // footer.
                chosen = helper.getLayoutPosition();
                notifyDataSetChanged();
                onChosen(getItem(chosen));
            });
        }
    }
}
