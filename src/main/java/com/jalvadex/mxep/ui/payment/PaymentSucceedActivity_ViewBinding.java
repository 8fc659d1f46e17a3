/*
 * Binds PaymentSucceedActivity's annotated fields to views under the given root and routes
 * btn_go_stroll clicks to its onClick. The constructor fills the fields and attaches the listener;
 * unbind clears them and works once, since a second call finds target null and throws.
 */
package com.jalvadex.mxep.ui.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.widget.ListViewForScrollView;

public class PaymentSucceedActivity_ViewBinding<T extends PaymentSucceedActivity> implements Unbinder {
  protected T target;

  private View view2131624222;

  @UiThread
  public PaymentSucceedActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when an id is missing or has another type, so the layout must
    // hold all four views.
    target.tvStatistics = Utils.findRequiredViewAsType(source, R.id.tv_statistics, "field 'tvStatistics'", TextView.class);
    target.layoutRecord = Utils.findRequiredViewAsType(source, R.id.layout_record, "field 'layoutRecord'", LinearLayout.class);
    target.btnGoRecord = Utils.findRequiredViewAsType(source, R.id.btn_go_record, "field 'btnGoRecord'", Button.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListViewForScrollView.class);
    view = Utils.findRequiredView(source, R.id.btn_go_stroll, "method 'onClick'");
    // Kept so unbind can remove the click listener from this exact view.
    view2131624222 = view;
    // The debouncing listener drops clicks that follow one another too quickly, so a rapid double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise dereference the already-cleared
    // view2131624222.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvStatistics = null;
    target.layoutRecord = null;
    target.btnGoRecord = null;
    target.listView = null;

    view2131624222.setOnClickListener(null);
    view2131624222 = null;

    this.target = null;
  }
}
