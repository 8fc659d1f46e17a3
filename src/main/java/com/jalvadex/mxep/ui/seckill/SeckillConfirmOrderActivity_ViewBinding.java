/*
 * Binds the confirm-order screen's views into its fields and clears them again. The constructor
 * looks up each of the seventeen views in source by id, casts it to the declared type and stores
 * it in the matching field of target. Utils.findRequiredViewAsType throws if a view is missing or
 * has the wrong type, and the quoted field name goes into that error. unbind nulls the same fields
 * and then drops target, so each binding can be released only once.
 */
package com.jalvadex.mxep.ui.seckill;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;

import me.himanshusoni.quantityview.QuantityView;

public class SeckillConfirmOrderActivity_ViewBinding<T extends SeckillConfirmOrderActivity> implements Unbinder {
	/**
	 * Non-null from construction until unbind; null afterwards marks the binding as cleared.
	 */
	protected T target;

	@UiThread
	public SeckillConfirmOrderActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.progressBarAddress = Utils.findRequiredViewAsType(source, R.id.progressBar_address, "field 'progressBarAddress'", ProgressBar.class);
		target.tvAddAddress = Utils.findRequiredViewAsType(source, R.id.tv_add_address, "field 'tvAddAddress'", TextView.class);
		target.tvContactName = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'tvContactName'", TextView.class);
		target.tvContactMobile = Utils.findRequiredViewAsType(source, R.id.tv_contact_mobile, "field 'tvContactMobile'", TextView.class);
		target.tvContactDefault = Utils.findRequiredViewAsType(source, R.id.tv_contact_default, "field 'tvContactDefault'", TextView.class);
		target.tvContactAddress = Utils.findRequiredViewAsType(source, R.id.tv_contact_address, "field 'tvContactAddress'", TextView.class);
		target.layoutAddress = Utils.findRequiredViewAsType(source, R.id.layout_address, "field 'layoutAddress'", LinearLayout.class);
		target.draweeView = Utils.findRequiredViewAsType(source, R.id.draweeView, "field 'draweeView'", SimpleDraweeView.class);
		target.tvGoodsName = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'tvGoodsName'", TextView.class);
		target.viewGoodsNum = Utils.findRequiredViewAsType(source, R.id.view_goods_num, "field 'viewGoodsNum'", QuantityView.class);
		target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
		target.tvOtherCoupon = Utils.findRequiredViewAsType(source, R.id.tv_other_coupon, "field 'tvOtherCoupon'", TextView.class);
		target.layoutSelectCoupon = Utils.findRequiredViewAsType(source, R.id.layout_select_coupon, "field 'layoutSelectCoupon'", LinearLayout.class);
		target.tvTotalMoney = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'tvTotalMoney'", TextView.class);
		target.tvCouponFreeMoney = Utils.findRequiredViewAsType(source, R.id.tv_coupon_free_money, "field 'tvCouponFreeMoney'", TextView.class);
		// The field name differs from the id here: tvMoney holds the footer price view.
		target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_footer_price, "field 'tvMoney'", TextView.class);
		target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_footer_confirm, "field 'btnConfirm'", Button.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind fails here instead of nulling the fields again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		// Nulling the fields means the activity no longer holds its views once unbind returns.
		target.progressBarAddress = null;
		target.tvAddAddress = null;
		target.tvContactName = null;
		target.tvContactMobile = null;
		target.tvContactDefault = null;
		target.tvContactAddress = null;
		target.layoutAddress = null;
		target.draweeView = null;
		target.tvGoodsName = null;
		target.viewGoodsNum = null;
		target.tvCoupon = null;
		target.tvOtherCoupon = null;
		target.layoutSelectCoupon = null;
		target.tvTotalMoney = null;
		target.tvCouponFreeMoney = null;
		target.tvMoney = null;
		target.btnConfirm = null;

		// Clearing target drops this binding's reference to the activity and arms the guard above.
		this.target = null;
	}
}
