/*
 * Wires a RechargeActivity's views to its fields. The constructor looks up each required view in
 * the source hierarchy by id, casts it to the field's type and routes taps on the confirm button
 * to onConfirm through a debouncing listener. unbind reverses this by nulling the bound fields,
 * detaching the click listener and dropping the target, so a second unbind call throws.
 */
package com.jalvadex.mxep.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvadex.mxep.R;

public class RechargeActivity_ViewBinding<T extends RechargeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the target's field so that unbind can still remove the click listener after
   * that field has been cleared.
   */
  private View btnFooterConfirmView;

  @UiThread
  public RechargeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvRules = Utils.findRequiredViewAsType(source, R.id.tv_rules, "field 'tvRules'", TextView.class);
    target.rvPayment = Utils.findRequiredViewAsType(source, R.id.rv_payment, "field 'rvPayment'", RecyclerView.class);
    target.rvMoney = Utils.findRequiredViewAsType(source, R.id.rv_money, "field 'rvMoney'", RecyclerView.class);
    target.tvFooterPrice = Utils.findRequiredViewAsType(source, R.id.tv_footer_price, "field 'tvFooterPrice'", TextView.class);
    // Looked up once as a plain View so the same reference serves both the typed field and the
    // click listener; a missing id fails here, when the binding is built.
    view = Utils.findRequiredView(source, R.id.btn_footer_confirm, "field 'btnFooterConfirm' and method 'onConfirm'");
    target.btnFooterConfirm = Utils.castView(view, R.id.btn_footer_confirm, "field 'btnFooterConfirm'", Button.class);
    btnFooterConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so calling it twice is an error rather than a
    // no-op.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.tvRules = null;
    target.rvPayment = null;
    target.rvMoney = null;
    target.tvFooterPrice = null;
    target.btnFooterConfirm = null;

    btnFooterConfirmView.setOnClickListener(null);
    btnFooterConfirmView = null;

    this.target = null;
  }
}
