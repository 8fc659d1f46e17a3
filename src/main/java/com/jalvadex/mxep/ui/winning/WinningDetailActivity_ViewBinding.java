/*
 * Binds the views of a winning-detail screen onto fields of its activity and routes clicks from
 * six of them to the activity's single onClick, then undoes all of it in unbind. The constructor
 * looks up each view by id under the source view, and ButterKnife's Utils throws if an id is
 * missing or the view has the wrong class. The six clickable views are also kept in this object's
 * own fields so their listeners can be removed later. The target field is the shared state: the
 * constructor sets it and unbind clears it last, so each binding can be unbound only once, and the
 * activity's view fields are null afterwards.
 */
package com.jalvadex.mxep.ui.winning;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;

/**
 * Generic over T, so the same binding accepts any subclass instance of WinningDetailActivity and
 * writes into the fields it inherits.
 */
public class WinningDetailActivity_ViewBinding<T extends WinningDetailActivity> implements Unbinder {
  /**
   * Holds the bound activity until unbind and is null afterwards; unbind reads this field to
   * detect a repeat call.
   */
  protected T target;

  /**
   * These six references duplicate views also stored on the activity, because unbind nulls the
   * activity fields before it detaches the listeners and still needs the views for that step.
   */
  private View tvAddAddressView;

  private View btnResellView;

  private View btnNowReceiveView;

  private View btnRetrieveView;

  private View btnConfirmReceiptView;

  private View btnShareOrderView;

  @UiThread
  public WinningDetailActivity_ViewBinding(final T target, View source) {
    // Set before any lookup; the listeners below capture the final parameter, while unbind works
    // through this field.
    this.target = target;

    target.layoutParentAddress = Utils.findRequiredViewAsType(source, R.id.layout_parent_address, "field 'layoutParentAddress'", LinearLayout.class);
    target.progressBarAddress = Utils.findRequiredViewAsType(source, R.id.progressBar_address, "field 'progressBarAddress'", ProgressBar.class);
    // Clickable views are found and cast in two steps so the uncast view can be kept for removing
    // its listener. The error text names both the field and the onClick method, which helps when a
    // lookup fails.
    View view = Utils.findRequiredView(source, R.id.tv_add_address, "field 'tvAddAddress' and method 'onClick'");
    target.tvAddAddress = Utils.castView(view, R.id.tv_add_address, "field 'tvAddAddress'", TextView.class);
    tvAddAddressView = view;
    // DebouncingOnClickListener suppresses a second click that arrives before its posted re-enable
    // runs, so a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through unchanged, so one handler on the activity serves all
        // six clickable views.
        target.onClick(p0);
      }
    });
    target.tvContactName = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'tvContactName'", TextView.class);
    target.tvContactMobile = Utils.findRequiredViewAsType(source, R.id.tv_contact_mobile, "field 'tvContactMobile'", TextView.class);
    target.tvContactDefault = Utils.findRequiredViewAsType(source, R.id.tv_contact_default, "field 'tvContactDefault'", TextView.class);
    target.tvContactAddress = Utils.findRequiredViewAsType(source, R.id.tv_contact_address, "field 'tvContactAddress'", TextView.class);
    target.layoutAddress = Utils.findRequiredViewAsType(source, R.id.layout_address, "field 'layoutAddress'", LinearLayout.class);
    target.layoutPayment = Utils.findRequiredViewAsType(source, R.id.layout_payment, "field 'layoutPayment'", LinearLayout.class);
    target.tvPlatformName = Utils.findRequiredViewAsType(source, R.id.tv_platform_name, "field 'tvPlatformName'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.tvRealname = Utils.findRequiredViewAsType(source, R.id.tv_realname, "field 'tvRealname'", TextView.class);
    target.draweeView = Utils.findRequiredViewAsType(source, R.id.draweeView, "field 'draweeView'", SimpleDraweeView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDateSn = Utils.findRequiredViewAsType(source, R.id.tv_date_sn, "field 'tvDateSn'", TextView.class);
    target.tvRewardSn = Utils.findRequiredViewAsType(source, R.id.tv_reward_sn, "field 'tvRewardSn'", TextView.class);
    target.tvJoinCount = Utils.findRequiredViewAsType(source, R.id.tv_join_count, "field 'tvJoinCount'", TextView.class);
    target.tvRewardTime = Utils.findRequiredViewAsType(source, R.id.tv_reward_time, "field 'tvRewardTime'", TextView.class);
    // The local view variable is reused for each clickable view. Each view is saved in its own
    // field before the next lookup overwrites the variable.
    view = Utils.findRequiredView(source, R.id.btn_resell, "field 'btnResell' and method 'onClick'");
    target.btnResell = Utils.castView(view, R.id.btn_resell, "field 'btnResell'", Button.class);
    btnResellView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvStepKey1 = Utils.findRequiredViewAsType(source, R.id.tv_step_key1, "field 'tvStepKey1'", TextView.class);
    target.tvStepValue1 = Utils.findRequiredViewAsType(source, R.id.tv_step_value1, "field 'tvStepValue1'", TextView.class);
    target.tvStepKey2 = Utils.findRequiredViewAsType(source, R.id.tv_step_key2, "field 'tvStepKey2'", TextView.class);
    target.tvStepValue2 = Utils.findRequiredViewAsType(source, R.id.tv_step_value2, "field 'tvStepValue2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_now_receive, "field 'btnNowReceive' and method 'onClick'");
    target.btnNowReceive = Utils.castView(view, R.id.btn_now_receive, "field 'btnNowReceive'", Button.class);
    btnNowReceiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvStepKey3 = Utils.findRequiredViewAsType(source, R.id.tv_step_key3, "field 'tvStepKey3'", TextView.class);
    target.tvStepValue3 = Utils.findRequiredViewAsType(source, R.id.tv_step_value3, "field 'tvStepValue3'", TextView.class);
    // Same pattern as the other clickable views: look up, cast into the activity field, keep the
    // raw view, attach the debounced listener.
    view = Utils.findRequiredView(source, R.id.btn_retrieve, "field 'btnRetrieve' and method 'onClick'");
    target.btnRetrieve = Utils.castView(view, R.id.btn_retrieve, "field 'btnRetrieve'", Button.class);
    btnRetrieveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvStepKey4 = Utils.findRequiredViewAsType(source, R.id.tv_step_key4, "field 'tvStepKey4'", TextView.class);
    target.tvStepValue4 = Utils.findRequiredViewAsType(source, R.id.tv_step_value4, "field 'tvStepValue4'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm_receipt, "field 'btnConfirmReceipt' and method 'onClick'");
    target.btnConfirmReceipt = Utils.castView(view, R.id.btn_confirm_receipt, "field 'btnConfirmReceipt'", Button.class);
    btnConfirmReceiptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvStepKey5 = Utils.findRequiredViewAsType(source, R.id.tv_step_key5, "field 'tvStepKey5'", TextView.class);
    target.tvStepValue5 = Utils.findRequiredViewAsType(source, R.id.tv_step_value5, "field 'tvStepValue5'", TextView.class);
    // This is the last clickable view; like the other five, its listener is removed in unbind.
    view = Utils.findRequiredView(source, R.id.btn_share_order, "field 'btnShareOrder' and method 'onClick'");
    target.btnShareOrder = Utils.castView(view, R.id.btn_share_order, "field 'btnShareOrder'", Button.class);
    btnShareOrderView = view;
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
    // On a second call, the saved views below are already null. Without this check, it would fail
    // with a NullPointerException at the first setOnClickListener instead of giving this clear
    // message.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Once these are null, any activity code that touches a view field after unbind gets a
    // NullPointerException.
    target.layoutParentAddress = null;
    target.progressBarAddress = null;
    target.tvAddAddress = null;
    target.tvContactName = null;
    target.tvContactMobile = null;
    target.tvContactDefault = null;
    target.tvContactAddress = null;
    target.layoutAddress = null;
    target.layoutPayment = null;
    target.tvPlatformName = null;
    target.tvAccount = null;
    target.tvRealname = null;
    target.draweeView = null;
    target.tvName = null;
    target.tvDateSn = null;
    target.tvRewardSn = null;
    target.tvJoinCount = null;
    target.tvRewardTime = null;
    target.btnResell = null;
    target.tvStepKey1 = null;
    target.tvStepValue1 = null;
    target.tvStepKey2 = null;
    target.tvStepValue2 = null;
    target.btnNowReceive = null;
    target.tvStepKey3 = null;
    target.tvStepValue3 = null;
    target.btnRetrieve = null;
    target.tvStepKey4 = null;
    target.tvStepValue4 = null;
    target.btnConfirmReceipt = null;
    target.tvStepKey5 = null;
    target.tvStepValue5 = null;
    target.btnShareOrder = null;

    // Each anonymous listener captures the activity. Clearing them means the views no longer keep
    // the activity reachable through their listeners.
    tvAddAddressView.setOnClickListener(null);
    tvAddAddressView = null;
    btnResellView.setOnClickListener(null);
    btnResellView = null;
    btnNowReceiveView.setOnClickListener(null);
    btnNowReceiveView = null;
    btnRetrieveView.setOnClickListener(null);
    btnRetrieveView = null;
    btnConfirmReceiptView.setOnClickListener(null);
    btnConfirmReceiptView = null;
    btnShareOrderView.setOnClickListener(null);
    btnShareOrderView = null;

    // Cleared last, so a repeat call is caught by the check at the top.
    this.target = null;
  }
}
