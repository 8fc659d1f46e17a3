/*
 * Binds EditAddressActivity's view fields to views found by id in the source view, and wires the
 * area field's click to onClicek through a debouncing listener. unbind reverses this: it clears
 * each field, removes the click listener and drops the target, so a second call throws
 * IllegalStateException.
 */
package com.jalvadex.mxep.ui.address;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvadex.android.framework.views.button.SwitchButton;
import com.jalvadex.mxep.R;

public class EditAddressActivity_ViewBinding<T extends EditAddressActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener from the area view.
   */
  private View etAreaView;

  @UiThread
  public EditAddressActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.etConsignee = Utils.findRequiredViewAsType(source, R.id.et_consignee, "field 'etConsignee'", EditText.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", EditText.class);
    // Throws if the id is missing; the description names both the field and the method for that
    // error.
    View view = Utils.findRequiredView(source, R.id.et_area, "field 'etArea' and method 'onClicek'");
    target.etArea = Utils.castView(view, R.id.et_area, "field 'etArea'", EditText.class);
    etAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicek();
      }
    });
    target.etStreet = Utils.findRequiredViewAsType(source, R.id.et_street, "field 'etStreet'", EditText.class);
    target.sbDefault = Utils.findRequiredViewAsType(source, R.id.sb_default, "field 'sbDefault'", SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etConsignee = null;
    target.etMobile = null;
    target.etArea = null;
    target.etStreet = null;
    target.sbDefault = null;

    etAreaView.setOnClickListener(null);
    etAreaView = null;

    this.target = null;
  }
}
