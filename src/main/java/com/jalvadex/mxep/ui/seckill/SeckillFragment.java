/*
 * Shows one tab of flash-sale goods as a list whose rows come from the host SeckillActivity's
 * static data map, keyed by this fragment's label. Each row shows the goods' image, prices and
 * reservation progress, and its button's text and enabled state follow the item's status. Tapping
 * a row opens the details screen. Tapping the button asks a logged-in user to confirm a prepaid
 * reservation, sends other users to login, or opens order confirmation. A successful reservation,
 * or a matching result from a screen started for result, makes the host refetch through getData.
 */
package com.jalvadex.mxep.ui.seckill;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.flashsale.FlashSaleBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.FlashSaleApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SeckillFragment extends Fragment {

    /**
     * Built in initAdapter. Both click listeners look up the tapped goods by position in this
     * adapter's data.
     */
    BaseQuickAdapter<FlashSaleBean.SectionsBean.FlashGoodsBean> mAdapter;
    private RecyclerView rvList;

    /**
     * Set only in onCreate from the arguments, so it stays null without them. It keys
     * SeckillActivity.data, is sent with each reservation request and is passed to both child
     * screens.
     */
    String label;


    /**
     * The cast to Serializable needs the passed List implementation to be serializable, or it
     * throws ClassCastException here.
     */
    public static SeckillFragment newInstance(List<FlashSaleBean.SectionsBean.FlashGoodsBean> flashGoodsBeanList, String label) {
        SeckillFragment seckillFragment = new SeckillFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("FlashGoodsBean", (Serializable) flashGoodsBeanList);
        bundle.putString("label", label);
        seckillFragment.setArguments(bundle);
        return seckillFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            label = getArguments().getString("label");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seckill, container, false);
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Must run after rvList is assigned, because initAdapter uses its parent to inflate the
        // empty view and attaches the adapter to it.
        initAdapter();
        return view;
    }

    private void initAdapter() {
        // Starts with null data; setNewData below supplies the rows.
        mAdapter = new BaseQuickAdapter<FlashSaleBean.SectionsBean.FlashGoodsBean>(R.layout.list_item_seckill, null) {
            @Override
            protected void convert(BaseViewHolder helper, FlashSaleBean.SectionsBean.FlashGoodsBean item) {
                SimpleDraweeView draweeView = helper.getView(R.id.draweeView);
                Uri uri = Uri.parse(item.getThumb());
                draweeView.setImageURI(uri);

                // The second format argument is the number still missing: with 30 reservations and
                // a minimum of 50 it is 20. When the count has reached the minimum, the ternary
                // below shows fixed text instead, so a negative remainder is never displayed.
                String needText = String.format(getResources().getString(R.string.format_meet),
                        item.getReservation_count(),
                        item.getMin_reservation() - item.getReservation_count());

                helper.setText(R.id.tv_name, item.getName()).
                        setText(R.id.tv_flash_price, String.format(getResources().getString(R.string.format_cny), item.getFlash_price())).
                        setText(R.id.tv_save_price, String.format(getResources().getString(R.string.format_save_price), item.getSave_price())).
                        setProgress(R.id.pb_progressbar, item.getReservation_count(), item.getMin_reservation()).
                        setVisible(R.id.tv_meet, true).
                        setText(R.id.tv_meet, item.getReservation_count() >= item.getMin_reservation() ? "人数已满足" : needText);

                // A status outside 1 to 6 leaves the button with whatever text and enabled state
                // its recycled view last had.
                Button button = helper.getView(R.id.btn_operate);

                // Button state and label depend on the flash sale status code
                if (item.getStatus() == 1) {
                    button.setEnabled(true);
                    // intValue truncates the prepay toward zero, so 9.9 is shown as 9.
                    button.setText(String.format(getResources().getString(R.string.format_seckill_flash_price), new Double(item.getPrepay()).intValue()));
                } else if (item.getStatus() == 2) {
                    button.setEnabled(false);
                    button.setText(getResources().getString(R.string.waiting_seckill));
                } else if (item.getStatus() == 3) {
                    button.setEnabled(true);
                    button.setText(getResources().getString(R.string.now_buy));
                } else if (item.getStatus() == 4) {
                    button.setEnabled(false);
                    button.setText(getResources().getString(R.string.now_buy));
                } else if (item.getStatus() == 5) {
                    button.setEnabled(false);
                    button.setText(getResources().getString(R.string.now_buy));
                } else if (item.getStatus() == 6) {
                    button.setEnabled(false);
                    button.setText(getResources().getString(R.string.seckill_time_end));
                }

                // Routes button taps to onItemChildClick instead of the row click handler.
                helper.addOnClickListener(R.id.btn_operate);

            }
        };
        // Rows are read from SeckillActivity's static map by label, so refetching through the
        // host's getData is how this list gets fresh data.
        mAdapter.setNewData(SeckillActivity.data.get(label));
        // The parent is passed only so layout params resolve; attachToRoot is false, so the
        // adapter owns this view.
        mAdapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false));
        mAdapter.openLoadAnimation();

        rvList.setAdapter(mAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                FlashSaleBean.SectionsBean.FlashGoodsBean flashGoodsBean = mAdapter.getData().get(position);
                Intent intent = new Intent();
                intent.putExtra("id", flashGoodsBean.getId());
                intent.putExtra("label", label);
                intent.setClass(getContext(), SeckillDetailsActivity.class);
                // Request code 100 is shared with the login screen. onActivityResult reloads when
                // the result code is 101 (reserved) or 501 (logged in).
                startActivityForResult(intent, 100);

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);

                FlashSaleBean.SectionsBean.FlashGoodsBean flashGoodsBean = mAdapter.getData().get(position);

                switch (view.getId()) {
                    case R.id.btn_operate:
                        // Only statuses 1, 2 and 3 act. For other statuses the tap is ignored, and
                        // for 4 to 6 the button is also disabled by convert.
                        if (flashGoodsBean.getStatus() == 1) {
                            if (LoginHelper.isLogin()) {
                                String format = getResources().getString(R.string.format_confirm_prepay);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("提示");
                                // Both the prepay and the user's balance are truncated to whole
                                // numbers, so a prepay of 9.9 and a balance of 100.5 appear as 9
                                // and 100.
                                builder.setMessage(String.format(format, new Double(flashGoodsBean.getPrepay()).intValue(), new Double(LoginHelper.getUserInfo().getBalance()).intValue()));
                                builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                                    ProgressDialogUtils.dismiss();
                                    // The request is sent only after the user confirms. Cancel
                                    // just closes the dialog.
                                    reservationFlash(flashGoodsBean);
                                });
                                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                                    ProgressDialogUtils.dismiss();
                                });
                                builder.create().show();
                            } else {
                                // Uses the same request code 100 as the details screen, so a login
                                // result of 501 reloads the list in onActivityResult.
                                startActivityForResult(new Intent(getContext(), LoginActivity.class), 100);
                            }
                        } else if (flashGoodsBean.getStatus() == 2 || flashGoodsBean.getStatus() == 3) {
                            // Passes the id, label, thumb and name to order confirmation. It is
                            // started with plain startActivity, so its outcome never triggers a
                            // reload here.
                            Intent intent = new Intent();
                            intent.putExtra("id", flashGoodsBean.getId());
                            intent.putExtra("label", label);
                            intent.putExtra("thumb", flashGoodsBean.getThumb());
                            intent.putExtra("name", flashGoodsBean.getName());
                            intent.setClass(getContext(), SeckillConfirmOrderActivity.class);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    final void reservationFlash(FlashSaleBean.SectionsBean.FlashGoodsBean flashGoodsBean) {
        // The request runs on the IO scheduler, and every callback below runs on the main thread,
        // where touching views and showing toasts is allowed.
        RetrofitUtils.getInstance().create(FlashSaleApi.class).reservationFlash(flashGoodsBean.getId(), label)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs on the subscribing thread, here the dialog's click
                        // callback, before the request starts, so the progress dialog appears
                        // first.
                        ProgressDialogUtils.show(getContext());
                    }

                    @Override
                    public void onCompleted() {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, whether network or parsing, dismisses the progress dialog,
                        // shows a generic toast and does not retry.
                        ProgressDialogUtils.dismiss();
                        ToastUtils.getInstance().show("提交失败，请稍候再试！");
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        // An err_code of 0 means the reservation succeeded. The host, if the user
                        // has not left it, then refetches so the item's status and button update.
                        // Any other code shows the server's message.
                        if (apiModel.getErr_code() == 0) {
                            ToastUtils.getInstance().show("获取抢购权成功！");
                            if (getActivity() != null) {
                                ((SeckillActivity)getActivity()).getData();
                            }
                        } else {
                            ToastUtils.getInstance().show(apiModel.getErr_msg());
                        }
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cast assumes the host activity is a SeckillActivity. Other request or result codes
        // are ignored.
        if(requestCode == 100 && (resultCode == 101 || resultCode == 501)){
            ((SeckillActivity)getActivity()).getData();
        }
    }
}
