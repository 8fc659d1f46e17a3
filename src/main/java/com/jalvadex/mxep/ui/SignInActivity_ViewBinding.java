/*
 * Looks up five views in the given root by id, casts each to its expected widget type and stores
 * it in the matching field of a SignInActivity, then clears those fields again on unbind. The
 * constructor must run first. Unbind works once: it nulls the stored target, so a second call
 * finds null and throws.
 */
package com.jalvadex.mxep.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvadex.mxep.R;

public class SignInActivity_ViewBinding<T extends SignInActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SignInActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvSignedCount = Utils.findRequiredViewAsType(source, R.id.tv_signed_count, "field 'tvSignedCount'", TextView.class);
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'tvPoints'", TextView.class);
    target.gvDay = Utils.findRequiredViewAsType(source, R.id.gv_day, "field 'gvDay'", GridView.class);
    target.btnSignin = Utils.findRequiredViewAsType(source, R.id.btn_signin, "field 'btnSignin'", Button.class);
    target.tvRules = Utils.findRequiredViewAsType(source, R.id.tv_rules, "field 'tvRules'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeat call fails instead of passing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvSignedCount = null;
    target.tvPoints = null;
    target.gvDay = null;
    target.btnSignin = null;
    target.tvRules = null;

    this.target = null;
  }
}
