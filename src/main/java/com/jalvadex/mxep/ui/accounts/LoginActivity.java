/*
 * Signs a user in by mobile and password, or through a third-party account, and reports the
 * outcome through result codes to the screen that opened it. A mobile login first fetches an auth
 * token and saves it through LoginHelper. getInfo then uses that token to fetch and save the user
 * info, and finishes with 501. Third-party sign-in goes through ThirdLoginController, which is
 * handed this activity as its BaseCall, so onBasicClick runs getInfo in the same way. Back returns
 * 500, and a 501 from the registration screen is passed on.
 */
package com.jalvadex.mxep.ui.accounts;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.controller.ThirdLoginController;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.UserAuth;
import com.jalvadex.mxep.model.account.UserInfo;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements BaseCall {

    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_forget_password)
    TextView tvForgetPassword;
    @BindView(R.id.btn_register)
    Button btnRegister;
    @BindView(R.id.tv_privacy)
    TextView tvPrivacy;
    /**
     * Created in onCreate with this activity; the authorize calls also pass this activity as the
     * callback.
     */
    private ThirdLoginController thirdLoginController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        setTitle(R.string.login);
        // Replaces the paint flags with the underline flag alone, so the forgot-password text is
        // drawn underlined.
        tvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        thirdLoginController = new ThirdLoginController(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back itself so the caller gets 500 instead of the default result; every other
        // key falls through to the base handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            setResult(500); //自定义一个resultCode.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册成功即已登录，把 501 交给调用方
        if (resultCode == 501) {
            setResult(501);
            finish();
        }
    }

    @OnClick({R.id.btn_login, R.id.btn_register, R.id.tv_forget_password,
            R.id.iv_wechat, R.id.iv_qq, R.id.tv_agreement, R.id.tv_privacy})
    protected void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_login:
                mobileLogin();
                break;
            case R.id.btn_register:


                // Request code 100 is not checked in onActivityResult; only the result code 501 is
                // acted on.
                startActivityForResult(new Intent(this, RegisterActivity1.class), 100);
                break;
            case R.id.tv_forget_password:       //忘记密码
                startActivity(new Intent(this, ForgetPaswordActivity.class));
                break;
            case R.id.iv_wechat:
                // The second argument is 2 for Wechat.NAME and 1 for QQ.NAME, and this activity is
                // passed as the BaseCall.
                thirdLoginController.authorize(Wechat.NAME, 2, this);
                break;
            case R.id.iv_qq:
                thirdLoginController.authorize(QQ.NAME, 1, this);
                break;
            case R.id.tv_agreement:     //服务协议
                BrowserActivity.launchUrl(this, "服务协议", "http://portal.example/#agreement");
                break;
            case R.id.tv_privacy:           //隐私协议
                BrowserActivity.launchUrl(this, "隐私协议", "http://portal.example/#privacy");
                break;

        }
    }

    private void mobileLogin() {
        String account = etMobile.getText().toString().trim();
        // Both fields are trimmed and sent without local checks. An empty string goes in the
        // second slot and the JPush registration ID in the last.
        String password = etPassword.getText().toString().trim();

        // The dialog opened here is closed either by the failure branches below or by getInfo's
        // callbacks, so it spans both requests.
        ProgressDialogUtils.show(this);

        RetrofitUtils.getInstance().create(AccountApi.class)
                .mobileLogin(account, "", password, JPushInterface.getRegistrationID(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<UserAuth>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                        ProgressDialogUtils.dismiss();
                        ToastUtils.getInstance().show(e.getMessage());

                    }

                    @Override
                    public void onNext(ApiModel<UserAuth> userAuthApiModel) {

                        if (userAuthApiModel.getErr_code() == 0) {//成功获取登录信息
                            // The auth must be stored before getInfo, since getInfo reads the
                            // access token back through LoginHelper and sends nothing unless
                            // LoginHelper.isLogin() returns true.
                            LoginHelper.setUserAuth(userAuthApiModel.getResult());//保存一下
                            getInfo();
                        } else {
                            ToastUtils.getInstance().show(userAuthApiModel.getErr_msg());
                            ProgressDialogUtils.dismiss();
                        }
                    }
                });
    }

    private void getInfo() {
        if (LoginHelper.isLogin()) {
            RetrofitUtils.getInstance().create(AccountApi.class)
                    .getInfo(LoginHelper.getUserAuth().getAccess_token())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel<UserInfo>>() {
                        @Override
                        public void onCompleted() {
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any error clears the login state through LoginHelper.logout and
                            // keeps the screen open without a message.
                            LoginHelper.logout();
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onNext(ApiModel<UserInfo> userInfoApiModel) {
                            // Only err_code 0 stores the info and closes the screen. Otherwise the
                            // stored auth is cleared, the message shown, and the screen stays open
                            // while onCompleted closes the dialog.
                            if (userInfoApiModel.getErr_code() == 0) {
                                UserInfo userInfo = userInfoApiModel.getResult();
                                LoginHelper.setUserInfo(userInfo);
                                // 501 tells the caller the user is now signed in; onActivityResult
                                // forwards the same code from registration.
                                setResult(501); //自定义一个resultCode.
                                finish();
                            } else {
                                LoginHelper.logout();
                                ToastUtils.getInstance().show(userInfoApiModel.getErr_msg());
                            }
                        }
                    });
        }
    }

    @Override
    public void onBasicClick(Object data) {
        getInfo();
    }
}
