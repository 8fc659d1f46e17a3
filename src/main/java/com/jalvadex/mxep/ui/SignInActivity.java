/*
 * Daily check-in screen. It needs a logged-in user; otherwise it opens LoginActivity and closes
 * itself. getData fetches the SignIn details on an IO thread and, on the main thread, fills in the
 * signed count, points, button state and rules. The button posts a check-in with a progress dialog
 * showing, toasts the server's message, and calls getData again when err_code is 0, so the screen
 * reflects the new state.
 */
package com.jalvadex.mxep.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.home.SignIn;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.SignInApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 签到 - 我的
 */
public class SignInActivity extends BaseActivity {

    @BindView(R.id.tv_signed_count)
    TextView tvSignedCount;
    @BindView(R.id.tv_points)
    TextView tvPoints;
    @BindView(R.id.btn_signin)
    Button btnSignin;
    @BindView(R.id.gv_day)
    GridView gvDay;
    @BindView(R.id.tv_rules)
    TextView tvRules;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        setTitle(R.string.signin);
        // The listener is attached before the login check, so it exists even when the screen
        // closes at once.
        initListener();

        if (LoginHelper.isLogin()) {
            getData();
        } else {
            startActivity(new Intent(SignInActivity.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * 获取签到详情
     */
    @Override
    protected void getData() {
        super.getData();
        // Subscribing on IO and observing on the main thread lets onNext touch the views directly.
        RetrofitUtils.getInstance().create(SignInApi.class)
                .getSignIn()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<SignIn>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch only shows the error message; the views keep their
                        // previous content.
                        ToastUtils.getInstance().show(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiModel<SignIn> basePageApiModel) {
                        SignIn signIn = basePageApiModel.getResult();
                        // A null result leaves every view unchanged.
                        if (signIn != null) {
                            tvSignedCount.setText(String.format(getResources().getString(R.string.format_signed_count), signIn.getSigned_count()));
                            tvPoints.setText(String.format(getResources().getString(R.string.format_signed_points), signIn.getPoints()));
                            // A has_signed value of 1 disables the button for the rest of this
                            // screen. Any other value only changes the text, so a button disabled
                            // earlier stays disabled.
                            if (signIn.getHas_signed() == 1) {//已签到
                                btnSignin.setText(getResources().getString(R.string.today_signed));
                                btnSignin.setEnabled(false);
                            } else {
                                btnSignin.setText(getResources().getString(R.string.now_signin));
                            }
                            tvRules.setText(signIn.getRules());
                        }
                    }
                });
    }

    private void initListener() {

        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RetrofitUtils.getInstance().create(SignInApi.class)
                        .signIn()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiModel>() {
                            // In RxJava 1 onStart runs on the subscribing thread, here the click's
                            // main thread, before the request is sent, so the dialog can be shown
                            // directly.
                            @Override
                            public void onStart() {
                                super.onStart();
                                ProgressDialogUtils.show(SignInActivity.this);
                            }

                            @Override
                            public void onCompleted() {
                                // The dialog is dismissed on both completion and error; an error
                                // shows no toast.
                                ProgressDialogUtils.dismiss();

                            }

                            @Override
                            public void onError(Throwable e) {
                                ProgressDialogUtils.dismiss();
                            }

                            @Override
                            public void onNext(ApiModel apiModel) {
                                // Only err_code 0 reloads the details, so the count, points and
                                // button state update.
                                if (apiModel.getErr_code() == 0) {//签到成功重新获取签到详情
                                    getData();
                                }
                                // The server's err_msg is toasted whatever the err_code, so
                                // failures are reported too.
                                ToastUtils.getInstance().show(apiModel.getErr_msg());
                            }
                        });
            }
        });
    }
}
