/*
 * Registers a new account in three server calls driven by buttons. getVerificationCode sends the
 * mobile number and keeps the register_token from the reply, onNext submits the SMS code with that
 * token, and onComplete sends the password with the same token. A successful first step hides the
 * first layout, and a successful second step hides the second. The token field is the state the
 * steps share, so they must run in that order. The screen closes after a successful final call.
 */
package com.jalvadex.mxep.ui.accounts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.android.framework.utils.ValidatorUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.RegisterResult;
import com.jalvadex.mxep.model.account.UserAuth;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;
import com.jalvadex.mxep.widget.MyCountDownTimer;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.layout_step1)
    LinearLayout layoutStep1;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.layout_step2)
    LinearLayout layoutStep2;
    @BindView(R.id.layout_step3)
    LinearLayout layoutStep3;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_password1)
    EditText etPassword1;
    @BindView(R.id.btn_complete)
    Button btnComplete;
    /**
     * Countdown for the code button, created in onCreate and started only after the server accepts
     * the number.
     */
    private MyCountDownTimer myCount;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.cb_user_agreement)
    CheckBox cbUserAgreement;
    /**
     * Null until the getSmsCode reply sets it; it is sent with both later requests, and each new
     * code request replaces it.
     */
    private String register_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(R.string.register);
        myCount = new MyCountDownTimer(this, btnGetCode, 60000, 1000);
    }

    @OnClick({R.id.btn_verification_mobile, R.id.btn_get_code, R.id.tv_registration_protocol, R.id.btn_next, R.id.btn_complete})
    protected void onClick(View v) {
        switch (v.getId()) {
            // Both buttons request a code, so the first request and any resend go through the same
            // checks.
            case R.id.btn_verification_mobile:
            case R.id.btn_get_code:
                getVerificationCode();
                break;
            case R.id.tv_registration_protocol:
                BrowserActivity.launchUrl(this, "服务协议", "http://portal.example/#agreement");
                break;
            case R.id.btn_next:
                onNext();
                break;
            case R.id.btn_complete:
                onComplete();
                break;
        }
    }

    /**
     * 获取验证码
     ***/
    private void getVerificationCode() {

        // The agreement box is checked before the number, so an unticked box stops even a valid
        // number.
        if (!cbUserAgreement.isChecked()) {
            ToastUtils.getInstance().show("请先同意用户协议！");
            return;
        }

        String mobile = etMobile.getText().toString().trim();
        if (!ValidatorUtils.isMobile(mobile)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_mobile_error));
        } else {
            ProgressDialogUtils.show(this);
            RetrofitUtils.getInstance().create(AccountApi.class)
                    .getSmsCode(mobile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel<RegisterResult>>() {
                        @Override
                        public void onCompleted() {
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Transport errors show a fixed message, while a server refusal shows
                            // its own err_msg in onNext.
                            ToastUtils.getInstance().show("获取失败！");
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onNext(ApiModel<RegisterResult> registerResultApiModel) {
                            // On success the first layout is hidden, the token kept and the code
                            // button locked while the countdown runs; any other err_code only
                            // shows the server message.
                            if (registerResultApiModel.getErr_code() == 0) {
                                layoutStep1.setVisibility(View.GONE);
                                register_token = registerResultApiModel.getResult().getRegister_token();
                                btnGetCode.setEnabled(false);
                                myCount.start();
                                etCode.requestFocus();
                            } else {
                                ToastUtils.getInstance().show(registerResultApiModel.getErr_msg());
                            }
                        }
                    });
        }
    }

    /**
     * 下一步
     **/
    private void onNext() {
        String code = etCode.getText().toString().trim();
        // Only a blank code is rejected before sending. The code then goes to the server as
        // typed.
        if (StringUtils.isBlank(code)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_code_empty));
        } else {
            // The code button is disabled as soon as the code is sent, before the reply arrives.
            btnGetCode.setEnabled(false);
            ProgressDialogUtils.show(this);
            // registerCaptcha receives the token from the first step; if that step has not
            // succeeded, the token is still null.
            RetrofitUtils.getInstance().create(AccountApi.class)
                    .registerCaptcha(register_token, code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel<RegisterResult>>() {
                        @Override
                        public void onCompleted() {
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ProgressDialogUtils.dismiss();
                            ToastUtils.getInstance().show("注册失败！");
                        }

                        @Override
                        public void onNext(ApiModel<RegisterResult> registerResultApiModel) {
                            if (registerResultApiModel.getErr_code() == 0) {
                                // Hiding the second layout is the only change on success;
                                // register_token is kept for onComplete.
                                layoutStep2.setVisibility(View.GONE);
                            } else {
                                ToastUtils.getInstance().show(registerResultApiModel.getErr_msg());
                            }
                        }
                    });
        }
    }

    /**
     * 完成注册
     **/
    private void onComplete() {
        String password = etPassword.getText().toString().trim();
        String password1 = etPassword1.getText().toString().trim();

        // Checks go blank, then length, then match. A 5-character "abc12" fails the length test,
        // and so does any 16-character password; 6 to 15 characters pass to the comparison. Both
        // fields are trimmed first, so " secret1 " counts as 7 characters.
        if (StringUtils.isBlank(password)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_code_password));
        } else if (password.length() < 6 || password.length() > 15) {
            ToastUtils.getInstance().show(getResources().getString(R.string.password_number_error));
        } else if (!password.equals(password1)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.two_password_error));
        } else {
            btnGetCode.setEnabled(false);
            ProgressDialogUtils.show(this);

            ///发送注册请求
            RetrofitUtils.getInstance().create(AccountApi.class)
                    .registerByPassword("", password, register_token, JPushInterface.getRegistrationID(this), password1)
                    .enqueue(new BaseCallback<ApiModel<UserAuth>>() {
                        @Override
                        protected void onSuccess(ApiModel<UserAuth> response) {
                            ProgressDialogUtils.dismiss();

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
