/*
 * Shows one won prize order as a row of steps and lets the user act on it: resell, receive, take
 * back a resale, confirm receipt or share. onCreate takes the order id from the launch intent, and
 * getData fetches the order through OrderApi on the io scheduler and handles it on the main
 * thread. For each response, onNext hides every optional step value, button and section, then
 * shows some of them again based on receive_type and status. The loaded WinningBean is kept in
 * bean, which onClick and onActivityResult read, so those paths need a finished load. Child
 * screens use request code 100, and a successful action sets result 101 for the caller and calls
 * onRefresh.
 */
package com.jalvadex.mxep.ui.winning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.controller.OrderController;
import com.jalvadex.mxep.controller.WinningOrderController;
import com.jalvadex.mxep.model.Address;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.WinningBean;
import com.jalvadex.mxep.model.order.RewardBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.OrderApi;
import com.jalvadex.mxep.ui.address.AddressListActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.share.ShareOrderActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WinningDetailActivity extends BaseActivity {


    @BindView(R.id.draweeView)
    SimpleDraweeView draweeView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_date_sn)
    TextView tvDateSn;
    @BindView(R.id.tv_reward_sn)
    TextView tvRewardSn;
    @BindView(R.id.tv_join_count)
    TextView tvJoinCount;
    @BindView(R.id.tv_reward_time)
    TextView tvRewardTime;
    @BindView(R.id.tv_step_value1)
    TextView tvStepValue1;
    @BindView(R.id.tv_step_value2)
    TextView tvStepValue2;
    @BindView(R.id.tv_step_value3)
    TextView tvStepValue3;
    @BindView(R.id.tv_step_value4)
    TextView tvStepValue4;
    @BindView(R.id.tv_step_value5)
    TextView tvStepValue5;
    @BindView(R.id.tv_step_key1)
    TextView tvStepKey1;
    @BindView(R.id.tv_step_key2)
    TextView tvStepKey2;
    @BindView(R.id.tv_step_key3)
    TextView tvStepKey3;
    @BindView(R.id.tv_step_key4)
    TextView tvStepKey4;
    @BindView(R.id.tv_step_key5)
    TextView tvStepKey5;
    @BindView(R.id.btn_retrieve)
    Button btnRetrieve;
    @BindView(R.id.btn_now_receive)
    Button btnNowReceive;
    @BindView(R.id.btn_resell)
    Button btnResell;
    @BindView(R.id.btn_share_order)
    Button btnShareOrder;
    @BindView(R.id.btn_confirm_receipt)
    Button btnConfirmReceipt;

    @BindView(R.id.tv_contact_default)
    TextView tvContactDefault;
    @BindView(R.id.tv_contact_address)
    TextView tvContactAddress;
    @BindView(R.id.tv_contact_mobile)
    TextView tvContactMobile;
    @BindView(R.id.tv_contact_name)
    TextView tvContactName;
    @BindView(R.id.layout_address)
    LinearLayout layoutAddress;
    @BindView(R.id.progressBar_address)
    ProgressBar progressBarAddress;
    @BindView(R.id.tv_add_address)
    TextView tvAddAddress;
    @BindView(R.id.layout_parent_address)
    LinearLayout layoutParentAddress;
    @BindView(R.id.layout_payment)
    LinearLayout layoutPayment;
    @BindView(R.id.tv_platform_name)
    TextView tvPlatformName;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_realname)
    TextView tvRealname;
    /**
     * The last order returned with err_code 0; it stays null until the first successful onNext and
     * is replaced on each reload.
     */
    private WinningBean bean;
    /**
     * Used for the take-back call and the address-based receive call; in onClick's confirm-receipt
     * case, a local OrderController with the same name shadows this field.
     */
    private WinningOrderController controller;

    /**
     * Taken from the launch intent and used for the fetch and for rewardByCallback, while the
     * other actions use bean.getOrder_id() instead.
     */
    private int order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winning_detail);
        ButterKnife.bind(this);
        setTitle(R.string.winning_detail);
        controller = new WinningOrderController(this);
        // The extra key is the class's simple name, so the caller must store a RewardBean under
        // "RewardBean"; getOrder_id is called on it directly.
        RewardBean rewardBean = (RewardBean) getIntent().getSerializableExtra(RewardBean.class.getSimpleName());
        order_id = rewardBean.getOrder_id();
        // The fetch starts only after controller and order_id are set, because both are used once
        // results or clicks arrive.
        getData();
    }

    @Override
    protected void getData() {
        super.getData();
        // The request runs on the io scheduler, and every callback below runs on the main thread,
        // so the views can be touched directly.
        RetrofitUtils.getInstance().create(OrderApi.class)
                .getRewardHistory(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<WinningBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs when the subscription is made, before the request is sent,
                        // so the loading view covers the whole fetch.
                        showLoadingView();
                    }

                    @Override
                    public void onCompleted() {
                        // Runs only after onNext on a stream that did not fail; if there is an
                        // error, onError runs instead and this is skipped.
                        layoutMain.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures switch to the empty view, with no toast,
                        // while a server error code is toasted in onNext instead.
                        showEmptyView();
                    }

                    @Override
                    public void onNext(ApiModel<WinningBean> apiModel) {
                        // A non-zero err_code only toasts the server message and leaves every view
                        // as the previous load left it.
                        if (apiModel.getErr_code() == 0) {
                            // getData runs again on refresh, so everything a previous status may
                            // have shown is hidden first; otherwise a button from the old state,
                            // such as resell, would stay visible after the status changes.
                            tvStepValue2.setVisibility(View.GONE);
                            tvStepValue3.setVisibility(View.GONE);
                            tvStepValue4.setVisibility(View.GONE);
                            tvStepValue5.setVisibility(View.GONE);
                            btnConfirmReceipt.setVisibility(View.GONE);
                            btnNowReceive.setVisibility(View.GONE);
                            btnResell.setVisibility(View.GONE);
                            btnRetrieve.setVisibility(View.GONE);
                            btnShareOrder.setVisibility(View.GONE);
                            layoutPayment.setVisibility(View.GONE);
                            layoutParentAddress.setVisibility(View.GONE);
                            bean = apiModel.getResult();
                            // receive_type chooses at most one section: 0 shows the add-address
                            // prompt, 1 shows the stored address, 2 shows the payment account; any
                            // other value leaves both sections hidden.
                            if (bean.getReceive_type()==0){//领奖
                                layoutParentAddress.setVisibility(View.VISIBLE);
                                progressBarAddress.setVisibility(View.GONE);
                                tvAddAddress.setVisibility(View.VISIBLE);
                                // The prompt is the format_address_empty resource with the prize
                                // name put in; tapping it opens the address picker through
                                // onClick.
                                tvAddAddress.setText(String.format(getResources().getString(R.string.format_address_empty),bean.getName()));
                            }else if (bean.getReceive_type()==1){//领取地址
                                layoutParentAddress.setVisibility(View.VISIBLE);
                                progressBarAddress.setVisibility(View.GONE);
                                tvAddAddress.setVisibility(View.GONE);
                                tvContactName.setText(bean.getConsignee());
                                tvContactMobile.setText(bean.getMobile());
                                tvContactDefault.setVisibility(View.VISIBLE);
                                // The four parts are joined with no separators, so each part's own
                                // text has to carry any spacing.
                                tvContactAddress.setText(bean.getProvince_name()+bean.getCityName()+bean.getDistrict_name()+bean.getStreet());
                                layoutAddress.setVisibility(View.VISIBLE);
                            }else if (bean.getReceive_type()==2){//转账 折现
                                layoutPayment.setVisibility(View.VISIBLE);
                                tvPlatformName.setText(bean.getPlatform_name());
                                tvAccount.setText(bean.getAccount());
                                tvRealname.setText(bean.getRealname());
                            }
                            //领奖
                            if (bean.getStatus() == 3) {
                                // The status checks below compare against separate values, so at
                                // most one block applies; a status that matches none keeps the
                                // step labels from the layout. For 3, only labels change, and the
                                // resell and receive-now buttons appear, with no step times.
                                tvStepKey2.setText("确认信息");
                                btnResell.setVisibility(View.VISIBLE);
                                btnNowReceive.setVisibility(View.VISIBLE);
                                tvStepKey3.setText("商品派发");
                                tvStepKey4.setText("确认收货");
                                tvStepKey5.setText("完成");
                            }
                            if (bean.getStatus() == 20) {
                                tvStepKey2.setText("确认收货地址");
                                // Step 2 shows the confirm time, and step 3 shows a fixed waiting
                                // message instead of a time.
                                tvStepValue2.setText(bean.getConfirm_time());
                                tvStepValue2.setVisibility(View.VISIBLE);
                                tvStepKey3.setText("商品派发");
                                tvStepValue3.setText("请等待派发奖品...");
                                tvStepValue3.setVisibility(View.VISIBLE);
                                tvStepKey4.setText("确认收货");
                                tvStepKey5.setText("完成");
                            }
                            if (bean.getStatus() == 21) {
                                tvStepKey2.setText("确认信息");
                                tvStepValue2.setText(bean.getConfirm_time());
                                tvStepValue2.setVisibility(View.VISIBLE);
                                tvStepKey3.setText("商品派发");
                                tvStepValue3.setText(bean.getDistribute_time());
                                tvStepValue3.setVisibility(View.VISIBLE);
                                tvStepKey4.setText("确认收货");
                                // The same button is labelled "确认收货" here and "确认收账" for status
                                // 12; both labels lead to receiptOrder in onClick.
                                btnConfirmReceipt.setText("确认收货");
                                btnConfirmReceipt.setVisibility(View.VISIBLE);
                                tvStepKey5.setText("完成");
                            }

                            //转卖挂买卖家完成交易
                            if (bean.getStatus() == 100 && bean.getReceive_type() == 2) {
                                // For status 100, this branch is tested before the else-if, so a
                                // status of 100 with receive_type 2 shows the trade steps ending
                                // with the pay time, and any other receive_type gets the delivery
                                // steps below.
                                tvStepKey2.setText("转卖确认");
                                tvStepValue2.setText(bean.getConfirm_time());
                                tvStepValue2.setVisibility(View.VISIBLE);
                                tvStepKey3.setText("等待交易");
                                tvStepValue3.setText(bean.getTransaction_time());
                                tvStepValue3.setVisibility(View.VISIBLE);
                                tvStepKey4.setText("确认到帐");
                                tvStepValue4.setText(bean.getPay_time());
                                tvStepValue4.setVisibility(View.VISIBLE);
                                if (bean.getIs_shared() == 0) {
                                    // The share button appears only while is_shared is 0, so an
                                    // order that is already shared does not offer it again.
                                    btnShareOrder.setVisibility(View.VISIBLE);
                                }
                            } else if (bean.getStatus() == 100) {//完成
                                tvStepKey2.setText("确认信息");
                                tvStepValue2.setText(bean.getConfirm_time());
                                tvStepValue2.setVisibility(View.VISIBLE);
                                tvStepKey3.setText("商品派发");
                                tvStepValue3.setText(bean.getDistribute_time());
                                tvStepValue3.setVisibility(View.VISIBLE);
                                tvStepKey4.setText("确认收货");
                                // Unlike the other blocks, this one sets step key 4 visible
                                // explicitly, and fills step value 4 with the receipt time.
                                tvStepKey4.setVisibility(View.VISIBLE);
                                tvStepValue4.setText(bean.getReceipt_time());
                                tvStepValue4.setVisibility(View.VISIBLE);
                                tvStepKey5.setText("完成");
                                if (bean.getIs_shared() == 0) {
                                    btnShareOrder.setVisibility(View.VISIBLE);
                                }
                            }


                            if (bean.getStatus() == 10) {
                                // For status 10, step 3 has no time, and the retrieve button is
                                // offered, which asks for confirmation before calling
                                // rewardByCallback.
                                tvStepKey2.setText("转卖确认");
                                tvStepValue2.setText(bean.getConfirm_time());
                                tvStepValue2.setVisibility(View.VISIBLE);
                                tvStepKey3.setText("等待交易");
                                btnRetrieve.setVisibility(View.VISIBLE);
                                tvStepKey4.setText("确认到帐");
                                tvStepKey5.setText("完成");
                            }
                            //转卖挂单 转账
                            if (bean.getStatus() == 12) {
                                // For status 12, step 3 shows the transaction time, and the
                                // confirm button is relabelled "确认收账".
                                tvStepKey2.setText("转卖确认");
                                tvStepValue2.setText(bean.getConfirm_time());
                                tvStepValue2.setVisibility(View.VISIBLE);
                                tvStepKey3.setText("等待交易");
                                tvStepValue3.setText(bean.getTransaction_time());
                                tvStepValue3.setVisibility(View.VISIBLE);
                                tvStepKey4.setText("确认到帐");
                                btnConfirmReceipt.setText("确认收账");
                                btnConfirmReceipt.setVisibility(View.VISIBLE);
                                tvStepKey5.setText("完成");
                            }
                            //转卖挂单
                            if (bean.getStatus() == 11) {
                                // For status 11, it has the same step 3 as 12 but shows a fixed
                                // waiting text in step 4 and offers no button.
                                tvStepKey2.setText("转卖确认");
                                tvStepValue2.setText(bean.getConfirm_time());
                                tvStepValue2.setVisibility(View.VISIBLE);
                                tvStepKey3.setText("等待交易");
                                tvStepValue3.setText(bean.getTransaction_time());
                                tvStepValue3.setVisibility(View.VISIBLE);
                                tvStepKey4.setText("确认到帐");
                                tvStepValue4.setText("等待转账到账户");
                                tvStepValue4.setVisibility(View.VISIBLE);
                                tvStepKey5.setText("完成");
                            }
                            // The header fields are filled for every successful response, whatever
                            // the status or receive_type is.
                            Uri uri = Uri.parse(bean.getThumb());
                            draweeView.setImageURI(uri);
                            tvName.setText(bean.getName());
                            // Each header line puts one bean field into a format string from the
                            // resources.
                            tvDateSn.setText(String.format(getResources().getString(R.string.format_current_date_sn), bean.getDate_sn()));
                            tvRewardSn.setText(String.format(getResources().getString(R.string.format_winner_reward_sn), bean.getReward_sn()));
                            tvJoinCount.setText(String.format(getResources().getString(R.string.format_prize_join_count), bean.getJoin_count()));
                            tvRewardTime.setText(String.format(getResources().getString(R.string.format_reward_time), bean.getReward_time()));
                        } else {
                            ToastUtils.getInstance().show(apiModel.getErr_msg());
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes the screen without setting a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so other menu items are consumed with no action.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This checks the event's key code rather than the keyCode parameter; back finishes right
        // away and returns true, so super is not called for it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One handler serves all six views; a single Intent is built up front, and each case fills
     * only what its target needs.
     */
    @OnClick({R.id.btn_resell, R.id.btn_now_receive, R.id.btn_retrieve, R.id.btn_confirm_receipt, R.id.btn_share_order,R.id.tv_add_address})
    protected void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_resell://转卖
                intent.setClass(this, ResellActivity.class);
                // The resell screen gets price, thumbnail, name, order id and platform discount
                // from bean, so this needs a completed load.
                intent.putExtra("goods_price", bean.getGoods_price());
                intent.putExtra("thumb", bean.getThumb());
                intent.putExtra("goods_name", bean.getName());
                intent.putExtra("order_id", bean.getOrder_id());
                intent.putExtra("platform_discount", bean.getPlatform_discount());
                // Every child screen uses request code 100, so onActivityResult tells them apart
                // only by the result code.
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_now_receive://立即领取
                intent.setClass(this, AddressListActivity.class);
                // select=true is passed to the address list; a 102 result carrying an Address is
                // turned into a receive call in onActivityResult.
                intent.putExtra("select", true);
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_retrieve://收回
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确认收回转卖商品？");
                // Confirming calls rewardByCallback with the order_id field; on its callback, the
                // caller gets result 101 and the page reloads. The progress dialog is dismissed
                // right after the call starts, not in the callback.
                builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                    controller.rewardByCallback(order_id, answer -> {
                        setResult(101);
                        onRefresh();
                    });
                    ProgressDialogUtils.dismiss();
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> ProgressDialogUtils.dismiss());
                builder.create().show();
                break;
            case R.id.btn_confirm_receipt://确认收货
                // A new OrderController is made here, shadowing the field; receiptOrder uses
                // bean's order id, and on success it propagates 101 and reloads.
                OrderController controller = new OrderController(this);
                controller.receiptOrder(bean.getOrder_id(), data -> {
                    setResult(101);
                    onRefresh();
                });
                break;
            case R.id.btn_share_order:
                // The share screen gets the period number, thumbnail, name and order id.
                intent.putExtra("datesn", bean.getDate_sn());
                intent.putExtra("thumb", bean.getThumb());
                intent.putExtra("goods_name", bean.getName());
                intent.putExtra("order_id", bean.getOrder_id());
                intent.setClass(this, ShareOrderActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_add_address:
                // The add-address prompt opens the same picker in select mode as the receive-now
                // button, so both end in the 102 path below.
                intent.setClass(this, AddressListActivity.class);
                intent.putExtra("select", true);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled, and any other result code from it is ignored.
        if (requestCode == 100) {
            // A 101 from a child is passed up unchanged, so the caller also learns that the order
            // changed, and then this page reloads.
            if (resultCode == 101) {
                setResult(101);
                onRefresh();
            } else if (resultCode == 102) {
                // The chosen Address is read under the key "Address", and rewardReceive is sent
                // with bean's order id and the address id; on success, it sets 101 and reloads,
                // like the other actions.
                Address address = (Address) data.getSerializableExtra(Address.class.getSimpleName());
                controller.rewardReceive(bean.getOrder_id(), address.getId(), answer -> {
                    setResult(101);
                    onRefresh();
                });
            }
        }
    }
}
