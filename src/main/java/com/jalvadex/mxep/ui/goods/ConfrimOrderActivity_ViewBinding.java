/*
 * Binds the order-confirmation screen's views into the fields of a target activity, and later
 * clears them again. The constructor looks up every view in the given root view by its resource id
 * and stores it, already cast, in the matching field of the target. unbind then sets each of those
 * fields to null and drops the target. A second call to unbind is rejected, so the two calls must
 * come in that order and unbind only once.
 */
package com.jalvadex.mxep.ui.goods;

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

public class ConfrimOrderActivity_ViewBinding<T extends ConfrimOrderActivity> implements Unbinder {
  /**
   * Held so unbind can reach the same fields again; it is null once unbind has run, and the guard
   * in unbind relies on that.
   */
  protected T target;

  @UiThread
  public ConfrimOrderActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup finds the id under source and casts the view to the given class; the quoted
    // field name only labels the error raised when the view is missing or has another type.
    target.progressBarAddress = Utils.findRequiredViewAsType(source, R.id.progressBar_address, "field 'progressBarAddress'", ProgressBar.class);
    target.tvAddAddress = Utils.findRequiredViewAsType(source, R.id.tv_add_address, "field 'tvAddAddress'", TextView.class);
    target.tvContactName = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'tvContactName'", TextView.class);
    target.tvContactMobile = Utils.findRequiredViewAsType(source, R.id.tv_contact_mobile, "field 'tvContactMobile'", TextView.class);
    target.tvContactDefault = Utils.findRequiredViewAsType(source, R.id.tv_contact_default,
        "field 'tvContactDefault'", TextView.class);
    target.tvContactAddress = Utils.findRequiredViewAsType(source, R.id.tv_contact_address, "field 'tvContactAddress'", TextView.class);
    target.layoutAddress = Utils.findRequiredViewAsType(source, R.id.layout_address, "field 'layoutAddress'", LinearLayout.class);
    target.draweeView = Utils.findRequiredViewAsType(source, R.id.draweeView,
        "field 'draweeView'", SimpleDraweeView.class);
    target.tvGoodsName = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'tvGoodsName'", TextView.class);
    target.viewGoodsNum = Utils.findRequiredViewAsType(source, R.id.view_goods_num, "field 'viewGoodsNum'", QuantityView.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon,
        "field 'tvCoupon'", TextView.class);
    target.layoutSelectCoupon = Utils.findRequiredViewAsType(source, R.id.layout_select_coupon, "field 'layoutSelectCoupon'", LinearLayout.class);
    target.tvTotalMoney = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'tvTotalMoney'", TextView.class);
    target.tvCouponFreeMoney = Utils.findRequiredViewAsType(source, R.id.tv_coupon_free_money, "field 'tvCouponFreeMoney'", TextView.class);
    // These two field names differ from their footer ids, so a rename on either side must keep the
    // id and the field paired here.
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_footer_price, "field 'tvMoney'", TextView.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_footer_confirm, "field 'btnConfirm'", Button.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Setting every bound field to null leaves the target with no references to the old views.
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
    target.layoutSelectCoupon = null;
    target.tvTotalMoney = null;
    target.tvCouponFreeMoney = null;
    target.tvMoney = null;
    target.btnConfirm = null;

    // Cleared last, so the guard above trips on any later call.
    this.target = null;
  }
}
