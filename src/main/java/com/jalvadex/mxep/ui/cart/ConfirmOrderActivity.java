/*
 * Shows the cart lines handed over in the launching Intent, fetches settlement totals for the
 * current coupon, and submits the order. onCreate reads the list, fills the goods list and count,
 * wires the two click handlers, then calls getData, which asks the server for totals with
 * coupon_id and writes them into the price views. Picking a coupon goes through CouponActivity
 * with request code 100; a result of 103 that carries a CouponModel updates coupon_id and fetches
 * the totals again. The confirm button submits the settlement with the same coupon_id and, on
 * success, opens PaymentActivity and finishes with result 101.
 */
package com.jalvadex.mxep.ui.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.coupons.CouponModel;
import com.jalvadex.mxep.model.shoppingcart.CartBean;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.goods.CouponActivity;
import com.jalvadex.mxep.ui.payment.PaymentActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;
import com.jalvadex.mxep.widget.ListViewForScrollView;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConfirmOrderActivity extends BaseActivity {

    @BindView(R.id.tv_total_num)
    TextView tvTotalNum;
    @BindView(R.id.tv_goods_total_money)
    TextView tvGoodsTotalMoney;
    @BindView(R.id.tv_total_money)
    TextView tvTotalMoney;
    @BindView(R.id.listView)
    ListViewForScrollView listView;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.tv_coupon_free_money)
    TextView tvCouponFreeMoney;
    @BindView(R.id.btn_footer_confirm)
    Button btnFooterConfirm;
    @BindView(R.id.layout_select_coupon)
    LinearLayout layoutSelectCoupon;
    @BindView(R.id.tv_footer_price)
    TextView tvPrice;
    private int coupon_id; //使用的优惠券ID，不适用传0
    private List<CartBean> list; //需要结算的购物车明细

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        ButterKnife.bind(this);
        setTitle(R.string.confirm_order);
        // The caller must put the list as a serializable extra under CartBean's simple name;
        // initAdatper calls addAll and size on it right away, so the extra is required.
        list = (List<CartBean>) getIntent().getSerializableExtra(CartBean.class.getSimpleName());
        // The order matters: the views are bound above, the adapter and listeners need them, and
        // getData runs last so its totals land in views that already exist.
        initAdatper();
        initListener();
        getData();
    }

    private void initAdatper() {
        QuickAdapter<CartBean> adapter = new QuickAdapter<CartBean>(this, R.layout.list_item_confirm_order_goods) {
            @Override
            protected void convert(BaseAdapterHelper helper, CartBean item) {
                helper.setText(R.id.tv_name, item.getName());
                // The format string takes the quantity, so a line with quantity 3 fills its
                // placeholder with 3.
                String format = getResources().getString(R.string.format_people_num);
                helper.setText(R.id.tv_num, String.format(format, item.getQuantity()));
            }
        };
        adapter.addAll(list);
        listView.setAdapter(adapter);
        // This counts cart lines, not units: two lines with quantities 3 and 5 show 2.
        tvTotalNum.setText(String.format(getResources().getString(R.string.format_goods_num), list.size()));
    }

    private void initListener() {
        layoutSelectCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConfirmOrderActivity.this, CouponActivity.class);
                // Request code 100 is the one onActivityResult checks before it reads a coupon.
                startActivityForResult(intent, 100);
            }
        });

        btnFooterConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is submitted with the current coupon_id, so it uses the same coupon as
                // the totals last loaded by getData.
                RetrofitUtils.getInstance()
                        .create(ShoppingCartApi.class)
                        .doSettlement(coupon_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiModel<SettlementBean>>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The dialog is shown when the subscription starts and is
                                // dismissed in onCompleted or onError, whichever ends the stream.
                                ProgressDialogUtils.show(ConfirmOrderActivity.this);
                            }

                            @Override
                            public void onCompleted() {
                                ProgressDialogUtils.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A network error only closes the dialog; the user stays on this
                                // screen and can press confirm again.
                                ProgressDialogUtils.dismiss();
                            }

                            @Override
                            public void onNext(ApiModel<SettlementBean> settlementBeanApiModel) {
                                if(settlementBeanApiModel.getErr_code() == 0){
                                    Intent intent = new Intent(ConfirmOrderActivity.this, PaymentActivity.class);
                                    // PaymentActivity receives source CART plus the SettlementBean
                                    // under its class's simple name.
                                    intent.putExtra("source", PaymentActivity.CART);
                                    intent.putExtra(SettlementBean.class.getSimpleName(), settlementBeanApiModel.getResult());
                                    startActivity(intent);
                                    // Result 101 goes to whichever screen started this one, and is
                                    // set before finish so that screen receives it.
                                    setResult(101);
                                    finish();
                                }else{
                                    // A non-zero code keeps the user here with a toast, and no
                                    // payment screen is opened.
                                    ToastUtils.getInstance().show("提交失败，请稍候再试！");
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void getData() {
        // The base class's getData runs before the settlement request is sent.
        super.getData();
        // Totals are requested for the current coupon_id, so this runs again whenever a coupon is
        // picked or dropped.
        RetrofitUtils.getInstance()
                .create(ShoppingCartApi.class)
                .getSettlement(coupon_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<SettlementBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows the empty view too, so no order is confirmed
                        // without totals.
                        showEmptyView();
                    }

                    @Override
                    public void onNext(ApiModel<SettlementBean> settlementApiModel) {
                        if (settlementApiModel.getErr_code() == 0) {
                            SettlementBean bean = settlementApiModel.getResult();
                            // layoutMain is hidden only once a good result has arrived.
                            layoutMain.setVisibility(View.GONE);
                            // The goods total uses its own format string, while the three views
                            // below share the CNY format.
                            tvGoodsTotalMoney.setText(String.format(getResources().getString(R.string.format_dream_momey), settlementApiModel.getResult().getTotal_money()));
                            String cny = getResources().getString(R.string.format_cny);
                            // The footer shows actual_money, while tvTotalMoney shows total_money,
                            // so the two differ by whatever the server applied.
                            tvPrice.setText(String.format(cny, settlementApiModel.getResult().getActual_money()));
                            tvTotalMoney.setText(String.format(cny, settlementApiModel.getResult().getTotal_money()));
                            tvCouponFreeMoney.setText(String.format(cny, settlementApiModel.getResult().getCoupon_free_money()));
                            // The coupon label is filled only for a positive discount; zero clears
                            // it, so text from an earlier coupon does not stay on screen.
                            if (bean.getCoupon_free_money() > 0) {
                                tvCoupon.setText(String.format(getResources().getString(R.string.format_coupon_free_money), bean.getCoupon_free_money()));
                            } else {
                                tvCoupon.setText("");
                            }
                        } else if(settlementApiModel.getErr_code() == 10000){
                            // For code 10000 the coupon is dropped, the server's message is shown,
                            // and the totals are asked for again with coupon_id 0.
                            coupon_id = 0;
                            ToastUtils.getInstance().show(settlementApiModel.getErr_msg());
                            getData();
                        } else {
                            // Any other error code shows the empty view instead of totals.
                            showEmptyView();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result, such as leaving CouponActivity without a
        // selection, keeps the current coupon.
        if (requestCode == 100 && resultCode == 103) {
            CouponModel couponModel = (CouponModel) data.getSerializableExtra(CouponModel.class.getSimpleName());
            // A missing CouponModel extra leaves coupon_id unchanged and makes no new request.
            if (couponModel != null) {
                coupon_id = couponModel.getId();
                getData();
            }
        }
    }
}
