/*
 * Walks the user through binding a mobile number in three stages on the registration layout, each
 * stage backed by its own AccountApi call. The first request sends the validated mobile number,
 * the second sends the entered code, and the third sends the password pair. Each of the first two
 * successes hides the layout of the stage just finished. A progress dialog wraps every request and
 * is dismissed on both success and failure. Once the password call succeeds, the mobile number is
 * written into the cached UserInfo through LoginHelper, and the activity closes with result code
 * 1.
 */
package com.jalvadex.mxep.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.android.framework.utils.ValidatorUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.UserInfo;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

/**
 * 绑定手机号
 */
public class BindMobileActivity extends BaseActivity {

    /**
     * ButterKnife binds these views from activity_register. The success handlers hide layoutStep1
     * and then layoutStep2 to move past each finished stage.
     */
    @BindView(R.id.layout_step1)
    LinearLayout layoutStep1;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.tv_registration_protocol)
    TextView tvRegistrationProtocol;
    @BindView(R.id.cb_user_agreement)
    CheckBox cbUserAgreement;
    @BindView(R.id.layout_step2)
    LinearLayout layoutStep2;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_get_code)
    TextView btnGetCode;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.layout_step3)
    LinearLayout layoutStep3;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_password1)
    EditText etPassword1;
    @BindView(R.id.btn_complete)
    Button btnComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The registration layout is reused here. The next two lines hide its agreement checkbox
        // and protocol text, which this flow never reads.
        setContentView(R.layout.activity_register);
        setTitle(R.string.bind_mobile);
        cbUserAgreement.setVisibility(View.GONE);
        tvRegistrationProtocol.setVisibility(View.GONE);
    }


    @OnClick({R.id.btn_verification_mobile,
            R.id.btn_get_code,
            R.id.btn_next,
            R.id.btn_complete})
    protected void onClick(View v) {
        // Dispatches on the clicked view's id, and each handled case starts one stage's request.
        switch (v.getId()) {
            case R.id.btn_verification_mobile:
                getVerificationCode();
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
     * Stage one. A number that ValidatorUtils.isMobile rejects gets a toast and returns before any
     * dialog opens, so neither a spinner nor a request starts for bad input.
     */
    private void getVerificationCode() {
        // Trimmed so that leading or trailing spaces do not make an otherwise valid number fail
        // the check.
        final String mobile = etMobile.getText().toString().trim();
        if (!ValidatorUtils.isMobile(mobile)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_mobile_error));
            return;
        }

        ProgressDialogUtils.show(this);
        RetrofitUtils.getInstance().create(AccountApi.class)
                .bindMobile(mobile)
                .enqueue(new BaseCallback<ApiModel>() {
                    @Override
                    protected void onSuccess(ApiModel response) {
                        // The number stays in etMobile after this step, because the final stage
                        // reads it again to update the cache.
                        layoutStep1.setVisibility(View.GONE);
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    protected void onFail(String msg) {
                        ToastUtils.getInstance().show(msg);
                        ProgressDialogUtils.dismiss();
                    }
                });
    }

    /**
     * Stage two. The code is trimmed first, so an entry of only spaces reaches isBlank as an empty
     * string and is refused locally.
     */
    private void onNext() {
        final String code = etCode.getText().toString().trim();
        if (StringUtils.isBlank(code)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_code_empty));
            return;
        }
        // Disabled before the request is sent, and neither callback below enables it again.
        btnGetCode.setEnabled(false);

        ProgressDialogUtils.show(this);
        RetrofitUtils.getInstance().create(AccountApi.class)
                .bindCaptcha(code)
                .enqueue(new BaseCallback<ApiModel>() {
            @Override
            protected void onSuccess(ApiModel response) {
                layoutStep2.setVisibility(View.GONE);
                ProgressDialogUtils.dismiss();
            }

            @Override
            protected void onFail(String msg) {
                ToastUtils.getInstance().show(msg);
                ProgressDialogUtils.dismiss();
            }
        });
    }

    /**
     * The stage three checks run in order and stop at the first failure: blank, then length, then
     * mismatch.
     */
    private void onComplete() {
        final String password = etPassword.getText().toString().trim();
        final String password1 = etPassword1.getText().toString().trim();
        if (StringUtils.isBlank(password)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.input_code_password));
            return;
        }
        // Length is counted after trimming. For example, 5 or 16 characters fail, while 6 and 15
        // pass.
        if (password.length() < 6 || password.length() > 15) {
            ToastUtils.getInstance().show(getResources().getString(R.string.password_number_error));
            return;
        }
        // This comparison keeps case, so "Abc123" and "abc123" differ and nothing is sent.
        if (!password.equals(password1)) {
            ToastUtils.getInstance().show(getResources().getString(R.string.two_password_error));
            return;
        }

        btnGetCode.setEnabled(false);

        ProgressDialogUtils.show(this);
        // Both entries are sent, even though they are already known to be equal at this point.
        RetrofitUtils.getInstance().create(AccountApi.class)
                .bindPassword(password, password1)
                .enqueue(new BaseCallback<ApiModel>() {
            @Override
            protected void onSuccess(ApiModel response) {
                // The cached UserInfo is changed in place and written back with setUserInfo. The
                // text read from etMobile here is not trimmed, unlike the value that was validated
                // and sent.
                UserInfo userInfo = LoginHelper.getUserInfo();
                userInfo.setMobile(etMobile.getText().toString());
                LoginHelper.setUserInfo(userInfo);
                // The dialog is dismissed before finish(), and the caller receives result code 1.
                ProgressDialogUtils.dismiss();
                setResult(1);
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
