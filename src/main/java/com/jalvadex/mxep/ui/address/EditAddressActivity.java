/*
 * Form screen that creates or edits a delivery address and submits it through AddressApi. An
 * Address in the intent, keyed by the class's simple name, switches the screen to edit mode and
 * pre-fills the fields; without one, an empty Address is created. The area field opens
 * AreaDialogFragment, whose result comes back through onFragmentInteraction, and the default
 * switch writes straight into the same Address. The save menu item validates the fields, builds a
 * parameter map and submits it, and a successful reply finishes the activity with a result code.
 */
package com.jalvadex.mxep.ui.address;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.android.framework.views.button.SwitchButton;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.Address;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AddressApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditAddressActivity extends BaseActivity implements AreaDialogFragment.OnFragmentInteractionListener {

    @BindView(R.id.et_area)
    EditText etArea;
    @BindView(R.id.et_consignee)
    EditText etConsignee;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_street)
    EditText etStreet;
    @BindView(R.id.sb_default)
    SwitchButton sbDefault;

    /**
     * One Address is shared by the switch listener, the area callback and save. It is null only
     * between reading the intent and initData.
     */
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        ButterKnife.bind(this);

        address = (Address) getIntent().getSerializableExtra(Address.class.getSimpleName());

        // The title is chosen before initData replaces a null address, so add mode shows the add
        // title.
        setTitle(address == null ? R.string.add_address : R.string.edit_address);

        // The listener is attached before initData, so setChecked in edit mode may trigger it. It
        // only writes back the value just read.
        initListener();

        initData();
    }

    private void initListener() {
        sbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores checked as 1 and unchecked as 0, the same encoding initData reads.
                address.setIs_default(isChecked ? 1 : 0);
            }
        });
    }

    private void initData() {
        if (address == null) {
            address = new Address();
        } else {
            etConsignee.setText(address.getConsignee());
            etMobile.setText(address.getMobile());
            etStreet.setText(address.getStreet());
            sbDefault.setChecked(address.getIs_default() == 1);

            final String format = getResources().getString(R.string.format_three);
            // Shows province, city and district names through the format_three string resource.
            etArea.setText(String.format(format, address.getProvince_name(), address.getCity_name(), address.getDistrict_name()));
        }
    }

    @OnClick(R.id.et_area)
    public void onClicek() {
        // A new dialog is created on each click, so the selection always starts again at
        // provinces.
        AreaDialogFragment.newInstance().show(getSupportFragmentManager(), AreaDialogFragment.class.getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final String save = getResources().getString(R.string.save);
        // Menu.FIRST is the id that onOptionsItemSelected checks to trigger save.
        final MenuItem add = menu.add(Menu.NONE, Menu.FIRST, 0, save);

        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            save();
        }

        // super is still called after save, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Address model) {
        // Only the ids are copied into the form's Address; the names are used only for the area
        // text.
        address.setProvince_id(model.getProvince_id());
        address.setCity_id(model.getCity_id());
        address.setDistrict_id(model.getDistrict_id());

        final String format = getResources().getString(R.string.format_three);
        etArea.setText(String.format(format, model.getProvince_name(), model.getCity_name(), model.getDistrict_name()));
    }

    private void save() {
        // Checks run in order: consignee, mobile, area, street. The first blank field shows a
        // toast and returns before anything is stored or sent.
        String consignee = etConsignee.getText().toString();

        if (StringUtils.isBlank(consignee)) {
            ToastUtils.getInstance().show("请填写收货人姓名");
            return;
        }

        String mobile = etMobile.getText().toString();

        if (StringUtils.isBlank(mobile)) {
            ToastUtils.getInstance().show("请填写手机号");
            return;
        }

        // The dialog reports only after all three levels are picked, so a nonzero province id here
        // comes with a city and a district.
        if (address.getProvince_id() == 0) {
            ToastUtils.getInstance().show("请选择区域");
            return;
        }

        String street = etStreet.getText().toString();

        if (StringUtils.isBlank(street)) {
            ToastUtils.getInstance().show("请填写街道地址");
            return;
        }

        address.setConsignee(consignee);
        address.setMobile(mobile);
        address.setStreet(street);

        // Dismissed in onCompleted on success or in onError on failure.
        ProgressDialogUtils.show(this);

        Map<String, Object> params = new HashMap<>();
        params.put("city_id", address.getCity_id());
        params.put("consignee", address.getConsignee());
        params.put("district_id", address.getDistrict_id());
        params.put("is_default", address.getIs_default());
        params.put("mobile", address.getMobile());
        params.put("province_id", address.getProvince_id());
        params.put("street", address.getStreet());

        // The id is sent only when it is positive; otherwise the request carries no id key.
        if (address.getId() > 0) {
            params.put("id", address.getId());
        }

        // The request runs on the io scheduler, and results are delivered on the main thread
        // because they show toasts and finish the activity.
        RetrofitUtils.getInstance().create(AddressApi.class).addAddresses(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.getInstance().show("保存失败！");
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        // An err_code of 0 means success. Any other code shows the server's
                        // message and leaves the form open for correction.
                        if (apiModel.getErr_code() == 0) {
                            ToastUtils.getInstance().show("保存成功！");

                            // The caller receives result code 200 before this screen closes.
                            setResult(200);
                            finish();
                        } else {
                            ToastUtils.getInstance().show(apiModel.getErr_msg());
                        }
                    }
                });
    }
}
