/*
 * Turns the user's points into dream money at a ratio passed in the launching intent. onCreate
 * reads the ratio and, when a user is logged in, shows the remark, the points held with the most
 * dream money they buy, and the ratio. A text watcher mirrors the typed amount into the result
 * field and caps it at that most. The exchange button sends typed amount times ratio to
 * MineApi.exchangePoint off the main thread and handles the reply on the main thread: success
 * clears both fields, shows a toast and posts PointEvent then LogoutEvent; failure shows the
 * server's message.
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
public class ExchangeDreamMoneyActivity extends BaseActivity {
    @BindView(R.id.tv_exchange_remark)
    TextView tvExchangeRemark;
    @BindView(R.id.tv_exchange_info)
    TextView tvExchangeInfo;
    @BindView(R.id.et_point)
    EditText etPoint;
    @BindView(R.id.tv_ratio)
    TextView tvRatio;
    @BindView(R.id.et_result)
    EditText etResult;
    @BindView(R.id.btn_exchange)
    Button btnExchange;
    /**
     * Points needed per unit of dream money, read from the "exchangeRatio" intent extra; it stays
     * 0 when the extra is absent.
     */
    private int exchangeRatio; // 比例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_dream_money);
        ButterKnife.bind(this);
        setTitle(R.string.exchange_dream_momey);
        // The launching intent must carry a nonzero ratio, since the info text here and the text
        // watcher both divide the points by it.
        exchangeRatio = getIntent().getIntExtra("exchangeRatio", exchangeRatio);
        UserInfo userInfo = LoginHelper.getUserInfo();
        // When nobody is logged in or there is no user info, the remark, info and ratio views keep
        // whatever text the layout gives them.
        if (LoginHelper.isLogin() && userInfo != null) {
            String formatExchangeRemark = getResources().getString(R.string.format_exchange_remark);
            tvExchangeRemark.setText(String.format(formatExchangeRemark, exchangeRatio));
            String foramtExchangeInfo = getResources().getString(R.string.format_exchange_info);
            // The second value is integer division, so leftover points are dropped, e.g. 505
            // points at ratio 10 show as 50.
            tvExchangeInfo.setText(String.format(foramtExchangeInfo,
                    userInfo.getPoints(), userInfo.getPoints() / exchangeRatio));
            // Shown as a multiplier label, e.g. "X10".
            tvRatio.setText("X" + exchangeRatio);
        }
        initListener();
    }

    private void initListener() {
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        etPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isBlank(etPoint.getText().toString())) {
                    UserInfo userInfo = LoginHelper.getUserInfo();
                    if (LoginHelper.isLogin() && userInfo != null) {
                        // The most dream money the held points buy, e.g. 500 points at ratio 10
                        // give 50.
                        int userPoint = userInfo.getPoints() / exchangeRatio;
                        int point = NumberUtils.toInt(etPoint.getText().toString(), 0);
                        // The typed value is dream money; the points it costs are the typed
                        // value times the ratio, applied when the exchange is sent.
                        etResult.setText(String.valueOf(point));
                        // Both input over what the held points buy and an input of 0 replace the
                        // text with that most. Calling setText here runs this watcher again
                        // on the new text, which then equals the most and is kept.
                        if (point != userPoint && (point > userPoint || point == 0)) {
                            // Example with a most of 50: typing 70 or 0 lands here and both fields
                            // become 50, while typing 30 skips this and keeps 30. If the most is
                            // itself 0, typing 0 fails the first test and stays.
                            etPoint.setText(String.valueOf(userPoint));
                            etResult.setText(String.valueOf(userPoint));
                            // Places the cursor after the replaced text so further typing appends
                            // to it.
                            etPoint.setSelection(etPoint.getText().length());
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
                if (!StringUtils.isBlank(etPoint.getText().toString())) {
                    // Converts the typed dream money into the points to spend, e.g. 5 at ratio 10
                    // sends 50.
                    int point = Integer.parseInt(etPoint.getText().toString()) * exchangeRatio;
                    // The request runs on the io scheduler and its callbacks on the main thread,
                    // which the view and toast updates in onNext need.
                    RetrofitUtils.getInstance()
                            .create(MineApi.class)
                            .exchangePoint(point)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ApiModel>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    ProgressDialogUtils.show(ExchangeDreamMoneyActivity.this);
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
                                        etPoint.setText("");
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
