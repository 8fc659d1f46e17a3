/*
 * Builds a single-item order for the Goods passed in the Intent, lets the user set quantity,
 * delivery address and coupon, and submits it. Each change of quantity or coupon calls refresh.
 * refresh asks the server for a settlement quote with the current coupon_id, goods id and
 * quantity, then redraws the total, the discount and the amount to pay. The first good quote also
 * supplies the saved addresses, from which a default is picked. Both pickers use request code 100
 * and are told apart by result code in onActivityResult. The confirm button calls addOrder, which
 * submits the order and passes the returned SettlementBean on to PaymentActivity.
 */
package com.jalvadex.mxep.ui.goods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.Address;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.coupons.CouponModel;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.GoodsApi;
import com.jalvadex.mxep.ui.address.AddressListActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.payment.PaymentActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import me.himanshusoni.quantityview.QuantityView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 提交订单
 */

public class ConfrimOrderActivity extends BaseActivity {

    @BindView(R.id.tv_contact_name)
    TextView tvContactName;
    @BindView(R.id.tv_contact_mobile)
    TextView tvContactMobile;
    @BindView(R.id.tv_contact_default)
    TextView tvContactDefault;
    @BindView(R.id.tv_contact_address)
    TextView tvContactAddress;
    @BindView(R.id.progressBar_address)
    ProgressBar progressBarAddress;
    @BindView(R.id.layout_address)
    LinearLayout layoutAddress;
    @BindView(R.id.tv_add_address)
    TextView tvAddAddress;
    @BindView(R.id.draweeView)
    SimpleDraweeView draweeView;
    @BindView(R.id.tv_goods_name)
    TextView tvGoodsName;
    @BindView(R.id.view_goods_num)
    QuantityView viewGoodsNum;
    @BindView(R.id.tv_total_money)
    TextView tvTotalMoney;
    @BindView(R.id.tv_coupon_free_money)
    TextView tvCouponFreeMoney;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.layout_select_coupon)
    LinearLayout layoutSelectCoupon;
    @BindView(R.id.btn_footer_confirm)
    Button btnConfirm;
    @BindView(R.id.tv_footer_price)
    TextView tvMoney;

    /**
     * Chosen delivery address. It is null until the first quote or the address picker sets it, and
     * confirm is refused while it is null or has id 0.
     */
    private Address mAddress;
    /**
     * Selected coupon, 0 for none; it is reset to 0 when the server rejects it with code 10000.
     */
    private int coupon_id;
    /**
     * Starts at 1 and follows the quantity view; it is sent with every quote and with the order.
     */
    private int quantity = 1;
    private Goods goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confrim_order);
        setTitle(R.string.confirm_order);

        // The Goods extra is required: it is read at once here, and its goods id goes into every
        // request.
        goods = (Goods) getIntent().getSerializableExtra(Goods.class.getSimpleName());
        Uri uri  = Uri.parse(goods.getThumb());
        draweeView.setImageURI(uri);
        tvGoodsName.setText(goods.getName());
        viewGoodsNum.setQuantity(quantity);

        initListener();
        getData();
    }

    private void initListener(){
        viewGoodsNum.setOnQuantityChangeListener(null);
        // Attached after setQuantity(1), so that initial value does not trigger a quote. Each
        // later change asks for a new quote with the dialog rather than the full-screen loading
        // view.
        viewGoodsNum.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int newQuantity, boolean programmatically) {
                quantity = newQuantity;
                refresh(true);
            }

            @Override
            public void onLimitReached() {

            }
        });

        // Tapping the address card or the add-address label opens the address list in select mode;
        // the pick is read back when the result code is 102.
        layoutAddress.setOnClickListener(v -> {
                Intent intent = new Intent(this,AddressListActivity.class);
                intent.putExtra("select",true);
                startActivityForResult(intent,100);
        });

        btnConfirm.setOnClickListener(v ->{
            if(mAddress==null||mAddress.getId()==0){
                ToastUtils.getInstance().show(R.string.select_consignee_contact);
                return;
            }

            addOrder();
        });

        // The coupon picker shares request code 100, and a coupon comes back with result code 103.
        layoutSelectCoupon.setOnClickListener(v -> {
                Intent intent = new Intent(this,CouponActivity.class);
                startActivityForResult(intent,100);
        });

        tvAddAddress.setOnClickListener(view -> {
            Intent intent = new Intent(this,AddressListActivity.class);
            intent.putExtra("select",true);
            startActivityForResult(intent,100);
        });
    }

    @Override
    protected void getData() {
        // The first quote uses the full-screen loading view instead of the progress dialog.
        super.getData();

        refresh(false);
    }

    /**
     * isDialog picks the indicator and how failure is handled. true, used for quantity and coupon
     * changes, shows a dialog and keeps the screen on error; false, used for the first load, shows
     * the loading view and switches to the empty view on error.
     */
    private void refresh(boolean isDialog){
        RetrofitUtils.getInstance().create(GoodsApi.class)
                .getOrderSettlement(coupon_id, goods.getGoods_id(),quantity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<SettlementBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isDialog) {
                            ProgressDialogUtils.show(ConfrimOrderActivity.this);
                        } else {
                            showLoadingView();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtils.dismiss();
                        if (!isDialog) {
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onNext(ApiModel<SettlementBean> settlementBeanApiModel) {
                        if(settlementBeanApiModel.getErr_code()==0){
                            layoutMain.setVisibility(View.GONE);
                            SettlementBean bean = settlementBeanApiModel.getResult();
                            progressBarAddress.setVisibility(View.GONE);
                            // Until one is picked, the first address is the fallback, and the last
                            // one flagged is_default 1 wins. For [A, B(default)] B is used.
                            if(mAddress==null&&bean.getMember_addresses()!=null&&bean.getMember_addresses().size()>0) {
                                mAddress = bean.getMember_addresses().get(0);
                                for(Address address:bean.getMember_addresses()) {
                                    if(address.getIs_default()==1){
                                        mAddress = address;
                                    }
                                }
                                initAddress();
                            }else if(mAddress==null){
                                tvAddAddress.setVisibility(View.VISIBLE);
                            }
                            // All three amounts come from the server quote and none is computed
                            // here. The coupon line is left blank when its discount is 0 or less.
                            tvTotalMoney.setText(String.format(getResources().getString(R.string.format_cny),bean.getTotal_money()));
                            tvCouponFreeMoney.setText(String.format(getResources().getString(R.string.format_cny),bean.getFree_money()));
                            tvMoney.setText(String.format(getResources().getString(R.string.format_cny),bean.getActual_money()));
                            if(bean.getCoupon_free_money()>0){
                                tvCoupon.setText(String.format(getResources().getString(R.string.format_coupon_free_money),bean.getCoupon_free_money()));
                            }else{
                                tvCoupon.setText("");
                            }
                        }else if(settlementBeanApiModel.getErr_code()==10000){
                            // Code 10000 drops the coupon, shows the server's message and asks for
                            // a fresh quote without it, always with the dialog.
                            coupon_id = 0;
                            ToastUtils.getInstance().show(settlementBeanApiModel.getErr_msg());
                            refresh(true);
                        }else{
                            // Any other code closes the dialog after a change, or shows the empty
                            // view on the first load.
                            if (isDialog) {
                                ProgressDialogUtils.dismiss();
                            } else {
                                showEmptyView();
                            }
                        }
                    }
                });
    }

    /**
     * Called only after the confirm handler has checked mAddress; the coupon id is sent as text,
     * "0" when none is chosen.
     */
    private void addOrder(){
        RetrofitUtils.getInstance().create(GoodsApi.class)
                .orderSettlement(mAddress.getId(), String.valueOf(coupon_id), goods.getGoods_id(), quantity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<SettlementBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ProgressDialogUtils.show(ConfrimOrderActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtils.dismiss();
                        // A network failure and a non-zero err_code show the same fixed failure
                        // toast and keep this screen, so the user can try again.
                        ToastUtils.getInstance().show("提交失败，请稍候再试！");
                    }

                    @Override
                    public void onNext(ApiModel<SettlementBean> objectApiModel) {
                        // On success the payment screen gets source FULL_BUY and the returned
                        // SettlementBean. This screen is then finished, so Back skips it.
                        if(objectApiModel.getErr_code()==0){
                            Intent intent = new Intent(ConfrimOrderActivity.this,PaymentActivity.class);
                            intent.putExtra("source",PaymentActivity.FULL_BUY);
                            intent.putExtra(SettlementBean.class.getSimpleName(),objectApiModel.getResult());
                            startActivity(intent);
                            finish();
                        }else{
                            ToastUtils.getInstance().show("提交失败，请稍候再试！");
                        }
                    }
                });
    }

    /**
     * Shows the add prompt when no address is set, otherwise fills the card. The address line
     * joins province, city, district and street with no separator.
     */
    private void initAddress() {
        if (mAddress == null) {
            tvAddAddress.setVisibility(View.VISIBLE);
        } else {
            tvAddAddress.setVisibility(View.GONE);
            tvContactName.setText(mAddress.getConsignee());
            tvContactMobile.setText(mAddress.getMobile());
            tvContactDefault.setVisibility(mAddress.getIs_default() == 1 ? View.VISIBLE : View.GONE);
            tvContactAddress.setText(mAddress.getProvince_name()+mAddress.getCity_name()+mAddress.getDistrict_name()+mAddress.getStreet());
            layoutAddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 102 carries an Address and 103 a CouponModel, each keyed by its simple class
        // name; any other result, such as a cancelled pick, changes nothing.
        if (requestCode == 100) {
            if (resultCode == 102) {
                mAddress = (Address) data.getSerializableExtra(Address.class.getSimpleName());
                initAddress();
            }else if(resultCode==103){
                CouponModel couponModel = (CouponModel) data.getSerializableExtra(CouponModel.class.getSimpleName());
                if(couponModel!=null){
                    // A new coupon needs a fresh quote because the server computes the discount.
                    coupon_id = couponModel.getId();
                    refresh(true);
                }
            }
        }
    }
}
