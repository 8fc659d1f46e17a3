/*
 * Butter Knife view binding for MainActivity: the constructor looks up the radio group and five
 * tab buttons by id in the source view and assigns them to the activity's fields. unbind clears
 * those fields and the target reference, so it works only once.
 */
package com.jalvadex.mxep.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvadex.mxep.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // requested class, so a layout mismatch fails here at binding time.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.main_tab_group, "field 'radioGroup'", RadioGroup.class);
    target.rbtnHome = Utils.findRequiredViewAsType(source, R.id.main_tab_home, "field 'rbtnHome'", RadioButton.class);
    target.rbtnAnnounce = Utils.findRequiredViewAsType(source, R.id.main_tab_announce, "field 'rbtnAnnounce'", RadioButton.class);
    target.rbtnDiscover = Utils.findRequiredViewAsType(source, R.id.main_tab_discover, "field 'rbtnDiscover'", RadioButton.class);
    target.rbtnCart = Utils.findRequiredViewAsType(source, R.id.main_tab_cart, "field 'rbtnCart'", RadioButton.class);
    target.rbtnMine = Utils.findRequiredViewAsType(source, R.id.main_tab_mine, "field 'rbtnMine'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.radioGroup = null;
    target.rbtnHome = null;
    target.rbtnAnnounce = null;
    target.rbtnDiscover = null;
    target.rbtnCart = null;
    target.rbtnMine = null;

    // Dropping the reference lets the activity be collected and marks these bindings as used.
    this.target = null;
  }
}
