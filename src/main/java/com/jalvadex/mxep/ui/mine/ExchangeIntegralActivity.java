/*
 * Turns the user's dream money balance into points at a ratio passed in the launching intent.
 * onCreate reads the ratio and, when a user is logged in, shows the remark, the balance with the
 * ratio, and the ratio label. A text watcher shows the points the typed balance buys and caps the
 * input at the whole part of the held balance. The exchange button sends the typed balance,
 * unscaled, to MineApi.exchangeBalance off the main thread and handles the reply on the main
 * thread: success clears both fields, shows a toast and posts PointEvent then LogoutEvent; failure
 * shows the server's message.
 */
package com.jalvadex.mxep.ui.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvadex.android.framework.utils.NumberUtils;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.event.LogoutEvent;
import com.jalvadex.mxep.event.PointEvent;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.UserInfo;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 梦想币兑换
 */
public class ExchangeIntegralActivity extends BaseActivity {
    @BindView(R.id.tv_exchange_remark)
    TextView tvExchangeRemark;
    @BindView(R.id.tv_exchange_info)
    TextView tvExchangeInfo;
    @BindView(R.id.et_balance)
    EditText etBalance;
    @BindView(R.id.tv_ratio)
    TextView tvRatio;
    @BindView(R.id.et_result)
    EditText etResult;
    @BindView(R.id.btn_exchange)
    Button btnExchange;
    /**
     * Points given per unit of balance, read from the "exchangeRatio" intent extra; it stays 0
     * when the extra is absent, which makes every result 0.
     */
    private int exchangeRatio; // 比例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_integral);
        ButterKnife.bind(this);
        setTitle(R.string.dream_momey_exchange_integral);
        exchangeRatio = getIntent().getIntExtra("exchangeRatio", exchangeRatio);
        // When nobody is logged in or there is no user info, the remark, info and ratio views keep
        // whatever text the layout gives them.
        UserInfo userInfo = LoginHelper.getUserInfo();
        if (LoginHelper.isLogin() && userInfo != null) {
            String formatExchangeRemark = getResources().getString(R.string.format_exchange_integral_remark);
            tvExchangeRemark.setText(String.format(formatExchangeRemark, exchangeRatio));
            String foramtExchangeInfo = getResources().getString(R.string.format_exchange_integral_info);
            // Unlike the points screen, this shows the raw balance and the ratio rather than a
            // computed total.
            tvExchangeInfo.setText(String.format(foramtExchangeInfo,
                    userInfo.getBalance(), exchangeRatio));
            tvRatio.setText("X" + exchangeRatio);
        }
        initListener();
    }

    private void initListener() {
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        etBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isBlank(etBalance.getText().toString())) {
                    UserInfo userInfo = LoginHelper.getUserInfo();
                    if (LoginHelper.isLogin() && userInfo != null) {
                        // Truncates the held balance toward zero, e.g. 12.7 gives 12; this whole
                        // number is the most the field is capped to.
                        int userBalance = new Double(userInfo.getBalance()).intValue();
                        int balance = NumberUtils.toInt(etBalance.getText().toString(), 0);
                        // The result is the points the typed balance buys, e.g. 2 at ratio 10
                        // gives 20.
                        etResult.setText(String.valueOf(balance * exchangeRatio));
                        // Both input over the held balance and an input of 0 replace the text with
                        // the full truncated balance. Calling setText here runs this watcher again
                        // on the new text, which then equals the truncated balance and is kept.
                        if (balance != userBalance && (balance > userInfo.getBalance() || balance == 0)) {
                            // The test compares against the untruncated balance: with 12.7 held,
                            // typing 12 is kept, typing 13 or 0 becomes 12. With 0.5 held, typing
                            // 1 becomes 0, and typing 0 stays because it already equals the
                            // truncated value.
                            etBalance.setText(String.valueOf(userBalance));
                            etResult.setText(String.valueOf(userBalance * exchangeRatio));
                            // Places the cursor after the replaced text so further typing appends
                            // to it.
                            etBalance.setSelection(etBalance.getText().length());
                        }
                    }
                } else {
                    // Clearing the input also clears the result, so the two fields never disagree.
                    etResult.setText("");
                }
            }
        });
        // Clicks with a blank input do nothing; otherwise one request is sent per click.
        btnExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isBlank(etBalance.getText().toString())) {
                    // The typed balance is sent as is; the ratio is applied only in the displayed
                    // result, not in the request.
                    int balance = Integer.parseInt(etBalance.getText().toString());
                    // The request runs on the io scheduler and its callbacks on the main thread,
                    // which the view and toast updates in onNext need.
                    RetrofitUtils.getInstance()
                            .create(MineApi.class)
                            .exchangeBalance(balance)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ApiModel>() {
                                @Override
                                public void onStart() {
                                    // RxJava calls onStart on the subscribing thread (here the
                                    // click handler's main thread) before the request starts, so
                                    // the progress dialog appears first.
                                    super.onStart();
                                    ProgressDialogUtils.show(ExchangeIntegralActivity.this);
                                }

                                @Override
                                public void onCompleted() {
                                    // The dialog is closed on both completion and error; an error
                                    // shows no message to the user.
                                    ProgressDialogUtils.dismiss();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ProgressDialogUtils.dismiss();
                                }

                                @Override
                                public void onNext(ApiModel apiModel) {
                                    // An err_code of 0 is treated as success; any other code shows
                                    // err_msg from the reply.
                                    if (apiModel.getErr_code() == 0) {
                                        etBalance.setText("");
                                        etResult.setText("");
                                        ToastUtils.getInstance().show("兑换成功！");
                                        // PointEvent is posted before LogoutEvent on the default
                                        // bus.
                                        EventBus.getDefault().post(new PointEvent());
                                        EventBus.getDefault().post(new LogoutEvent());
                                    } else {
                                        ToastUtils.getInstance().show(apiModel.getErr_msg());
                                    }
                                }
                            });
                }
            }
        });
    }
}
