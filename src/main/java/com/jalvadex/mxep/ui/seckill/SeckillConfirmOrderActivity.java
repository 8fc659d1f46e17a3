/*
 * Shows a confirmation screen for one flash-sale item and turns it into an order. onCreate reads
 * the item from the launching intent. getData then asks FlashSaleApi for a settlement preview
 * using the item id, label and current coupon_id, fills the address and price views, and runs
 * again whenever the coupon changes. The address and coupon pickers both return through
 * onActivityResult with request code 100 and are told apart by result code. Confirming calls
 * addOrder, which submits the same item and coupon with the chosen address and hands the result to
 * PaymentActivity.
 */
package com.jalvadex.mxep.ui.seckill;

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
import com.jalvadex.mxep.model.coupons.CouponModel;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.FlashSaleApi;
import com.jalvadex.mxep.ui.address.AddressListActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.goods.CouponActivity;
import com.jalvadex.mxep.ui.payment.PaymentActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import me.himanshusoni.quantityview.QuantityView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SeckillConfirmOrderActivity extends BaseActivity {

	@BindView(R.id.progressBar_address) ProgressBar progressBarAddress;
	@BindView(R.id.tv_add_address) TextView tvAddAddress;
	@BindView(R.id.tv_contact_name) TextView tvContactName;
	@BindView(R.id.tv_contact_mobile) TextView tvContactMobile;
	@BindView(R.id.tv_contact_default) TextView tvContactDefault;
	@BindView(R.id.tv_contact_address) TextView tvContactAddress;
	@BindView(R.id.layout_address) LinearLayout layoutAddress;
	@BindView(R.id.draweeView) SimpleDraweeView draweeView;
	@BindView(R.id.tv_goods_name) TextView tvGoodsName;
	@BindView(R.id.view_goods_num) QuantityView viewGoodsNum;
	@BindView(R.id.tv_coupon) TextView tvCoupon;
	@BindView(R.id.tv_other_coupon) TextView tvOtherCoupon;
	@BindView(R.id.layout_select_coupon) LinearLayout layoutSelectCoupon;
	@BindView(R.id.tv_total_money) TextView tvTotalMoney;
	@BindView(R.id.tv_coupon_free_money) TextView tvCouponFreeMoney;
	@BindView(R.id.tv_footer_price) TextView tvMoney;
	@BindView(R.id.btn_footer_confirm) Button btnConfirm;

	/**
	 * Item id from the intent extra "id"; it is sent with label to both settlement calls.
	 */
	private int id;
	private String label;
	/**
	 * Chosen delivery address. It stays null until the preview or the address picker supplies one,
	 * and once set a later preview leaves it alone.
	 */
	private Address mAddress;
	private int quantity = 1;
	/**
	 * Coupon id sent to both calls. It starts at 0, is set by the coupon picker and goes back to 0
	 * on error code 10000.
	 */
	private int coupon_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seckill_confirm_order);
		setTitle(R.string.confirm_order);

		Intent intent = getIntent();
		// The default passed in is the field's own value, which is still 0 here.
		id = intent.getIntExtra("id", id);
		label = intent.getStringExtra("label");
		Uri uri = Uri.parse(intent.getStringExtra("thumb"));
		draweeView.setImageURI(uri);

		tvGoodsName.setText(intent.getStringExtra("name"));
		// Current, max and min all equal 1, so the stepper stays pinned at one unit.
		viewGoodsNum.setQuantity(quantity);
		viewGoodsNum.setMaxQuantity(quantity);
		viewGoodsNum.setMinQuantity(quantity);

		initListener();
		getData();
	}

	private void initListener() {
		viewGoodsNum.setOnQuantityChangeListener(null);
		viewGoodsNum.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
			@Override
			public void onQuantityChanged(int newQuantity, boolean programmatically) {
				quantity = newQuantity;
				getData();
			}

			@Override
			public void onLimitReached() {

			}
		});

		// Opens the address picker with "select" true; a pick comes back as result code 102 under
		// request code 100.
		layoutAddress.setOnClickListener(v -> {
			Intent intent = new Intent(this, AddressListActivity.class);
			intent.putExtra("select", true);
			startActivityForResult(intent, 100);
		});
		// With no address only this prompt shows; it opens the same picker.
		tvAddAddress.setOnClickListener(v -> layoutAddress.performClick());

		// An address whose id is 0 counts the same as having none, so the order is only submitted
		// with a nonzero address id.
		btnConfirm.setOnClickListener(v -> {
			// 提交订单
			if (mAddress == null || mAddress.getId() == 0) {
				ToastUtils.getInstance().show(R.string.select_consignee_contact);
			} else {
				addOrder();
			}
		});

		// The coupon picker shares request code 100 with the address picker; its pick returns with
		// result code 103.
		layoutSelectCoupon.setOnClickListener(v -> {
			Intent intent = new Intent(this, CouponActivity.class);
			startActivityForResult(intent, 100);
		});
	}

	@Override
	protected void getData() {
		super.getData();

		RetrofitUtils.getInstance().create(FlashSaleApi.class).getSettlement(coupon_id, id, label)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ApiModel<SettlementBean>>() {
					@Override
					public void onStart() {
						super.onStart();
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
					public void onNext(ApiModel<SettlementBean> settlementBeanApiModel) {
						if (settlementBeanApiModel.getErr_code() == 0) {
							layoutMain.setVisibility(View.GONE);
							SettlementBean bean = settlementBeanApiModel.getResult();
							// Only a successful response hides the address spinner; errors leave
							// it showing.
							progressBarAddress.setVisibility(View.GONE);
							// Because of the mAddress null check, an address the user already
							// picked survives when the preview reloads after a coupon change.
							if (mAddress == null && bean.getMember_addresses() != null
									&& bean.getMember_addresses().size() > 0) {
								// Until one is picked, the first address is the fallback. The loop
								// has no break, so if several addresses are flagged default, the
								// last flagged one wins.
								mAddress = bean.getMember_addresses().get(0);
								for (Address address : bean.getMember_addresses()) {
									if (address.getIs_default() == 1) {
										mAddress = address;
									}
								}
								initAddress();
							} else if (mAddress == null) {
								tvAddAddress.setVisibility(View.VISIBLE);
							}

							// All three money lines use the same format_cny template.
							tvTotalMoney.setText(String.format(getResources().getString(R.string.format_cny), bean.getTotal_money()));
							tvCouponFreeMoney.setText(String.format(getResources().getString(R.string.format_cny), bean.getFree_money()));
							tvMoney.setText(String.format(getResources().getString(R.string.format_cny), bean.getActual_money()));

							// With no coupon saving (zero or less), the coupon line is blanked
							// instead of showing a zero amount.
							if (bean.getCoupon_free_money() > 0) {
								tvCoupon.setText(String.format(getResources().getString(R.string.format_coupon_free_money), bean.getCoupon_free_money()));
							} else {
								tvCoupon.setText("");
							}
							tvOtherCoupon.setText(String.format(getResources().getString(R.string.format_seckill_prepay_money), bean.getPrepay_money()));

						} else if (settlementBeanApiModel.getErr_code() == 10000) {
							// Error code 10000 drops the chosen coupon and previews the order
							// again without it, as the submitted order carries coupon_id 0.
							coupon_id = 0;
							ToastUtils.getInstance().show(settlementBeanApiModel.getErr_msg());
							getData();
						} else {
							ToastUtils.getInstance().show(settlementBeanApiModel.getErr_msg());
							showEmptyView();
						}
					}
				});
	}

	/**
	 * Submits with the current coupon_id, which getData may already have reset to 0. The progress
	 * dialog covers the call and is dismissed on completion or on error.
	 */
	private void addOrder() {
		RetrofitUtils.getInstance().create(FlashSaleApi.class).orderSettlement(mAddress.getId(), coupon_id, id, label)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ApiModel<SettlementBean>>() {
					@Override
					public void onStart() {
						super.onStart();
						ProgressDialogUtils.show(SeckillConfirmOrderActivity.this);
					}

					@Override
					public void onCompleted() {
						ProgressDialogUtils.dismiss();
					}

					@Override
					public void onError(Throwable e) {
						ProgressDialogUtils.dismiss();
						ToastUtils.getInstance().show("提交失败，请稍候再试！");
					}

					@Override
					public void onNext(ApiModel<SettlementBean> objectApiModel) {
						// On success the settlement result goes to PaymentActivity under
						// SettlementBean's simple class name, and this screen finishes so Back
						// skips it. Any other code only shows the server message and keeps the
						// screen open.
						if (objectApiModel.getErr_code() == 0) {
							Intent intent = new Intent(SeckillConfirmOrderActivity.this, PaymentActivity.class);
							intent.putExtra("source", PaymentActivity.seckill);
							intent.putExtra(SettlementBean.class.getSimpleName(), objectApiModel.getResult());
							startActivity(intent);
							finish();
						} else {
							ToastUtils.getInstance().show(objectApiModel.getErr_msg());
						}
					}
				});
	}

	/**
	 * Shows the add prompt when there is no address, otherwise fills the contact views; the
	 * default tag appears only when is_default is 1.
	 */
	private void initAddress() {
		if (mAddress == null) { // 没有地址
			tvAddAddress.setVisibility(View.VISIBLE);
		} else {
			tvAddAddress.setVisibility(View.GONE);
			tvContactName.setText(mAddress.getConsignee());
			tvContactMobile.setText(mAddress.getMobile());
			tvContactDefault.setVisibility(mAddress.getIs_default() == 1 ? View.VISIBLE : View.GONE);
			// Province, city, district and street are joined with no separator.
			tvContactAddress.setText(mAddress.getProvince_name() + mAddress.getCity_name() + mAddress.getDistrict_name() + mAddress.getStreet());
			layoutAddress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers use request code 100, so the result code decides what came back: 102
		// carries an Address and 103 a CouponModel, each keyed by its simple class name.
		if (requestCode == 100) {
			if (resultCode == 102) {
				mAddress = (Address) data.getSerializableExtra(Address.class.getSimpleName());
				// A new address only updates the views; the price preview is not fetched again.
				initAddress();
			} else if (resultCode == 103) {
				CouponModel couponModel = (CouponModel) data.getSerializableExtra(CouponModel.class.getSimpleName());
				// A null coupon leaves the previous coupon_id and preview unchanged; otherwise the
				// preview reloads with the new id.
				if (couponModel != null) {
					coupon_id = couponModel.getId();
					getData();
				}
			}
		}
	}
}
