/*
 * Binds the six views of ExchangeDreamMoneyActivity from a source view into the target's fields
 * and clears them again. The constructor looks up each view by id with ButterKnife's
 * findRequiredViewAsType, which throws with the given field description when a view is missing or
 * of another type. unbind nulls every field and then the target reference, so calling unbind a
 * second time throws IllegalStateException.
 */
package com.jalvadex.mxep.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvadex.mxep.R;

public class ExchangeDreamMoneyActivity_ViewBinding<T extends ExchangeDreamMoneyActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are gone.
   */
  protected T target;

  @UiThread
  public ExchangeDreamMoneyActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvExchangeRemark = Utils.findRequiredViewAsType(source, R.id.tv_exchange_remark, "field 'tvExchangeRemark'", TextView.class);
    target.tvExchangeInfo = Utils.findRequiredViewAsType(source, R.id.tv_exchange_info, "field 'tvExchangeInfo'", TextView.class);
    target.etPoint = Utils.findRequiredViewAsType(source, R.id.et_point, "field 'etPoint'", EditText.class);
    target.tvRatio = Utils.findRequiredViewAsType(source, R.id.tv_ratio, "field 'tvRatio'", TextView.class);
    target.etResult = Utils.findRequiredViewAsType(source, R.id.et_result, "field 'etResult'", EditText.class);
    target.btnExchange = Utils.findRequiredViewAsType(source, R.id.btn_exchange, "field 'btnExchange'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.tvExchangeRemark = null;
    target.tvExchangeInfo = null;
    target.etPoint = null;
    target.tvRatio = null;
    target.etResult = null;
    target.btnExchange = null;

    this.target = null;
  }
}
