/*
 * Lets a user reset a password by mobile number. A first tap requests an SMS code for the number;
 * a confirm tap checks number, code and password locally and then sends all three to the server.
 * Both paths run from one click handler. The code request only changes the screen on a zero error
 * code, when it enables confirm, locks the code button and starts the countdown held in myCount. A
 * successful reset shows a toast and closes the screen.
 */
package com.jalvadex.mxep.ui.accounts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.android.framework.utils.ValidatorUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;
import com.jalvadex.mxep.widget.MyCountDownTimer;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPaswordActivity extends BaseActivity {


    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_getCode)
    Button tvGetCode;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    /**
     * Countdown tied to the code button; getCode starts it only after the server accepts the
     * number.
     */
    private MyCountDownTimer myCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pasword);
        ButterKnife.bind(this);
        setTitle(R.string.activity_title_forget_password);
        // Must come after ButterKnife.bind, since tvGetCode is null until the views are bound.
        myCount = new MyCountDownTimer(this, tvGetCode, 60000, 1000);
    }


    @OnClick({R.id.tv_getCode, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_getCode:
                getCode();
                break;
            case R.id.btn_confirm:
                doConfirm();
                break;
        }
    }

    private void getCode() {
        String mobile = etMobile.getText().toString().trim();
        // Checks run in order: a blank field gets its own message before the format check, so an
        // empty field never shows the format error.
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_mobile_empty));
        } else if (!ValidatorUtils.isMobile(mobile)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_mobile_error));
        } else {
            // The request runs on the IO scheduler and its result arrives on the main thread, so
            // the view changes in onNext happen on the UI thread.
            RetrofitUtils.getInstance().create(AccountApi.class)
                    .getCaptchaForgetPassword(mobile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(ApiModel apiModel) {
                            // Any nonzero err_code leaves the screen as it was and shows no
                            // message.
                            if (apiModel.getErr_code() == 0) {
                                btnConfirm.setEnabled(true);
                                tvGetCode.setEnabled(false);
                                myCount.start();
                                etCode.requestFocus();
                            }
                        }
                    });
        }
    }

    /**
     * Validation goes mobile, then SMS code, then password; each failure shows its own toast and
     * stops there. Only when all three pass is the dialog shown and the request sent. Unlike
     * getCode, a blank number gets the format message here.
     */
    private void doConfirm() {
        String account = etMobile.getText().toString().trim();
        String code;
        String password;
        if (!ValidatorUtils.isMobile(account)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_mobile_error));
        } else {
            code = etCode.getText().toString().trim();
            if (!ValidatorUtils.isSmsCode(code)) {
                ToastUtils.getInstance().show(getResources().getString(R.string.input_code_error));
            } else {
                // The password is not trimmed, so leading or trailing spaces reach both the
                // validator and the server.
                password = etPassword.getText().toString();
                if (!ValidatorUtils.isPassword(password)) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.input_password_error));
                } else {
                    // The dialog stays up until one of the callbacks below dismisses it.
                    ProgressDialogUtils.show(this);
                    RetrofitUtils.getInstance().create(AccountApi.class)
                            .forgetPassword(account, password, code)
                            .enqueue(new BaseCallback<ApiModel>() {
                                @Override
                                protected void onSuccess(ApiModel response) {
                                    ProgressDialogUtils.dismiss();
                                    ToastUtils.getInstance().show(getResources().getString(R.string.update_success));
                                    finish();
                                }

                                @Override
                                protected void onFail(String msg) {
                                    ToastUtils.getInstance().show(msg);
                                    ProgressDialogUtils.dismiss();
                                }
                            });

                }
            }
        }

    }
}
