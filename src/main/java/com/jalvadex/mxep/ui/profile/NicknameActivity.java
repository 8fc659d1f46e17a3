/*
 * Lets the user edit their nickname, with the field prefilled from the cached UserInfo. A Save
 * item in the action bar triggers onSave. onSave refuses a blank entry and otherwise sends it
 * through AccountApi.updateNickName. On success, the cached UserInfo takes the new nickname, the
 * result is set to 1 and the screen closes.
 */
package com.jalvadex.mxep.ui.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;

import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.UserInfo;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ToastUtils;

/**
 * 修改昵称
 */
public class NicknameActivity extends BaseActivity {

    @BindView(R.id.et_nickname)
    EditText etNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nickname);
        setTitle(R.string.nickname);

        // The UserInfo returned here is dereferenced without a null check.
        UserInfo userInfo = LoginHelper.getUserInfo();
        etNickname.setText(userInfo.getNick_name());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String save = getResources().getString(R.string.save);
        // Menu.FIRST is how onOptionsItemSelected recognises the save action. Both places must use
        // the same id.
        MenuItem add = menu.add(Menu.NONE, Menu.FIRST, 0, save);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            onSave();
        }
        // super is still called for every item, including the save item.
        return super.onOptionsItemSelected(item);
    }

    private void onSave() {
        // Unlike the other screens, the nickname is not trimmed. Surrounding spaces are therefore
        // sent and cached as typed, and only an entry that StringUtils.isBlank reports as blank is
        // refused.
        final String nickname = etNickname.getText().toString();
        if (StringUtils.isBlank(nickname)) {
            ToastUtils.getInstance().show(R.string.please_input_nickname);
        } else {
            RetrofitUtils.getInstance().create(AccountApi.class)
                    .updateNickName(nickname)
                    .enqueue(new BaseCallback<ApiModel>(this) {
                        @Override
                        protected void onSuccess(ApiModel response) {
                            // The same string that was sent is stored, so the cache matches what
                            // the request carried.
                            UserInfo userInfo = LoginHelper.getUserInfo();
                            userInfo.setNick_name(nickname);
                            LoginHelper.setUserInfo(userInfo);
                            setResult(1);
                            finish();
                        }

                        @Override
                        protected void onFail(String msg) {
                            ToastUtils.getInstance().show(msg);
                        }
                    });
        }
    }
}
