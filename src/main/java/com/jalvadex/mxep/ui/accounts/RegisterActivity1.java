/*
 * Runs the sign-up screen: it validates the mobile number and asks the server to send an SMS code,
 * then submits the code, invite code, mobile, password and this device's JPush registration ID to
 * create the account. Both server calls are wired through a single `onClick` router. A successful
 * code request enables the confirm button and starts a 60-second countdown on the get-code button.
 * A successful registration stores the returned auth through `LoginHelper` and then loads the user
 * profile with its access token. Only when the profile also loads does the screen close with
 * result 501.
 */
package com.jalvadex.mxep.ui.accounts;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.android.framework.utils.ValidatorUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.UserAuth;
import com.jalvadex.mxep.model.account.UserInfo;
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

public class RegisterActivity1 extends BaseActivity {

    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_getCode)
    Button tvGetCode;
    @BindView(R.id.et_invitation_code)
    EditText etInvitationCode;

    @BindView(R.id.cb_user_agreement)
    CheckBox cbUserAgreement;
    @BindView(R.id.tv_registration_protocol)
    TextView tvRegistrationProtocol;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.et_password)
    EditText etPassword;

    /**
     * Created once in `onCreate` and bound to the get-code button. It is started only from a
     * successful code request, never from validation failures.
     */
    private MyCountDownTimer myCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        ButterKnife.bind(this);
        setTitle(R.string.register);
        etMobile.setFocusable(true);
        // 60 * 1000L gives a 60000 ms countdown with 1000 ms ticks, so the timer runs 60 ticks
        // before it finishes.
        myCount = new MyCountDownTimer(this, tvGetCode, 60 * 1000L, 1000L);
        tvRegistrationProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //设置下划线
    }

    /**
     * Only these three view ids are bound, so the switch has no default branch. Any other id would
     * fall through and do nothing.
     */
    @OnClick({R.id.tv_getCode, R.id.btn_confirm, R.id.tv_registration_protocol})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_getCode:
                getCode();
                break;
            case R.id.btn_confirm:
                doConfirm();
                break;
            case R.id.tv_registration_protocol:
                BrowserActivity.launchUrl(this,"服务协议", "http://www.mall.example/#agreement");
                break;
        }
    }

    /**
     * The blank check runs before the format check, so empty input gets the "empty" message rather
     * than the format error. The request runs on the IO scheduler and its callbacks on the main
     * thread because they touch views.
     */
    private void getCode() {
        String mobile = etMobile.getText().toString().trim();
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_mobile_empty));
        } else if (!ValidatorUtils.isMobile(mobile)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_mobile_error));
        } else {
            RetrofitUtils.getInstance().create(AccountApi.class)
                    .getCaptcha(mobile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport or parse failure only shows a toast. The buttons and the
                            // timer are left as they were, so the user can tap again.
                            ToastUtils.getInstance().show("获取失败！");
                        }

                        @Override
                        public void onNext(ApiModel apiModel) {
                            // An err_code of 0 means the server accepted the request. The get-code
                            // button is disabled, the countdown starts and focus moves to the code
                            // field. Any other code shows the server's message and changes nothing
                            // else.
                            if (apiModel.getErr_code() == 0) {
                                btnConfirm.setEnabled(true);
                                tvGetCode.setEnabled(false);
                                myCount.start();
                                etCode.requestFocus();
                            } else {
                                ToastUtils.getInstance().show(apiModel.getErr_msg());
                            }
                        }
                    });
        }
    }

    /**
     * The checks run in a fixed order: mobile blank, mobile format, SMS code, password blank,
     * password format, agreement box. The first one that fails shows its toast and stops, so no
     * request is sent.
     */
    private void doConfirm() {
        String mobile = etMobile.getText().toString().trim();
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_mobile_empty));
        } else if (!ValidatorUtils.isMobile(mobile)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_mobile_error));
        } else {
            String code = etCode.getText().toString().trim();
            if (!ValidatorUtils.isSmsCode(code)) {
                ToastUtils.getInstance().show(getResources().getString(R.string.input_code_error));
            } else {
                // The password is not trimmed, so leading or trailing spaces become part of it and
                // count in `ValidatorUtils.isPassword`.
                String password = etPassword.getText().toString();
                if (StringUtils.isBlank(password)) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.input_code_password));
                } else if (!ValidatorUtils.isPassword(password)) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.input_password_error));
                } else {
                    // The invite code is trimmed but not validated, so an empty string is passed
                    // to the server as is.
                    String inviteCode = etInvitationCode.getText().toString().trim();
                    if (!cbUserAgreement.isChecked()) {
                        ToastUtils.getInstance().show("请同意用户协议！");
                    } else {
                        // The dialog shown here is dismissed in both callbacks, so a failed
                        // registration does not leave it on screen.
                        ProgressDialogUtils.show(this);
                        // This call uses a Retrofit `Call` with `BaseCallback` rather than the Rx
                        // chain used by `getCode` and `getInfo`.
                        RetrofitUtils.getInstance().create(AccountApi.class)
                                .registerV2(code, inviteCode, mobile, password, JPushInterface.getRegistrationID(this))
                                .enqueue(new BaseCallback<ApiModel<UserAuth>>() {
                                    @Override
                                    protected void onSuccess(ApiModel<UserAuth> response) {
                                        ProgressDialogUtils.dismiss();
                                        // The auth must be stored before `getInfo` runs, because
                                        // `getInfo` gates on `LoginHelper.isLogin` and reads the
                                        // access token back through `LoginHelper.getUserAuth`.
                                        LoginHelper.setUserAuth(response.getResult());
                                        getInfo();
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

    /**
     * If `LoginHelper.isLogin` is false, nothing is requested and the screen stays open with no
     * message.
     */
    private void getInfo() {
        if (LoginHelper.isLogin()) {
            RetrofitUtils.getInstance().create(AccountApi.class)
                    .getInfo(LoginHelper.getUserAuth().getAccess_token())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel<UserInfo>>() {
                        @Override
                        public void onCompleted() {
                            // The progress dialog is already dismissed in `onSuccess` before this
                            // call. These later dismiss calls run after the profile request ends.
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // A failed profile load logs out the session that was just stored, so
                            // the app is not left with auth but no user info.
                            LoginHelper.logout();
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onNext(ApiModel<UserInfo> userInfoApiModel) {
                            if (userInfoApiModel.getErr_code() == 0) {
                                UserInfo userInfo = userInfoApiModel.getResult();
                                LoginHelper.setUserInfo(userInfo);

                                // Result 501 tells the caller that registration, login and profile
                                // loading all succeeded. A non-zero err_code logs the new session
                                // out, shows the message and leaves the screen open.
                                setResult(501);
                                finish();
                            } else {
                                LoginHelper.logout();
                                ToastUtils.getInstance().show(userInfoApiModel.getErr_msg());
                            }
                        }
                    });
        }
    }
}
