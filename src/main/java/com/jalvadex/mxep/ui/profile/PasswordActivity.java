/*
 * Changes the password from three fields: current, new and repeat. The Save action-bar item calls
 * updatePassword. updatePassword trims all three values and sends them through
 * AccountApi.updatePassword. On failure the message is toasted, and on success the screen closes
 * with result 1.
 */
package com.jalvadex.mxep.ui.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ToastUtils;

/**
 * 修改密码
 */
public class PasswordActivity extends BaseActivity {

    @BindView(R.id.layout_main)
    LinearLayout layoutMain;
    @BindView(R.id.et_current_pwd)
    EditText etCurrentPwd;
    @BindView(R.id.et_new_pwd)
    EditText etNewPwd;
    @BindView(R.id.et_new_pwd2)
    EditText etNewPwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password);
        setTitle(R.string.change_password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String save = getResources().getString(R.string.save);
        // Menu.FIRST is matched in onOptionsItemSelected to trigger the update.
        MenuItem add = menu.add(Menu.NONE, Menu.FIRST, 0, save);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            updatePassword();
        }
        return super.onOptionsItemSelected(item);
    }

    private void updatePassword() {
        // No blank, length or match check runs before the request, so empty or differing values go
        // to updatePassword unchanged apart from trimming.
        final String old_password = etCurrentPwd.getText().toString().trim();
        final String new_password = etNewPwd.getText().toString().trim();
        final String repeat_password = etNewPwd2.getText().toString().trim();

        // The argument order is new, old, repeat, which differs from the order the values are read
        // above.
        RetrofitUtils.getInstance().create(AccountApi.class)
                .updatePassword(new_password, old_password, repeat_password)
                .enqueue(new BaseCallback<ApiModel>(this) {
                    @Override
                    protected void onSuccess(ApiModel response) {
                        // Nothing cached is updated on success; only result code 1 is set before
                        // finish().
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
