/*
 * Shows the user's winning records, fetched page by page from MineApi.getRewardHistory, and turns
 * each record's status into the action buttons on its row. getData loads 15 records at a time into
 * a BaseQuickAdapter. It replaces the list on page 1 and appends on later pages, while
 * swipe-to-refresh and load-more call back into handlers inherited from BaseActivity. Tapping a
 * row or a button either opens a detail, resale, address, goods or share screen, or calls
 * WinningOrderController or OrderController directly. The tapped record is kept in the bean field,
 * so a result that returns later in onActivityResult acts on that same order.
 */
package com.jalvadex.mxep.ui.winning;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.controller.OrderController;
import com.jalvadex.mxep.controller.WinningOrderController;
import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.model.Address;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.order.RewardBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.ui.address.AddressListActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.goods.GoodsDetailActivity;
import com.jalvadex.mxep.ui.share.ShareOrderActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registered below as both the swipe refresh listener and the adapter's load-more listener, so
 * those roles, the page counter and onRefresh come from BaseActivity.
 */
public class WinningActivity extends BaseActivity {
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;

    WinningOrderController controller;
    BaseQuickAdapter<RewardBean> mAdapter;
    /**
     * Record whose button was tapped last; set in onItemChildClick and read again in the dialog
     * callback and in onActivityResult, so it must still refer to the same order when a sub-screen
     * returns.
     */
    RewardBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winning);
        ButterKnife.bind(this);

        setTitle(R.string.winning_record);

        // Controller bound to this activity; used for the retrieve, confirm-collect and receive
        // calls on reward orders.
        controller = new WinningOrderController(this);

        swipeLayout.setOnRefreshListener(this);
        //新建一个布局管理器
        rvList.setLayoutManager(new LinearLayoutManager(this));

        // initAdapter runs before getData so that mAdapter already exists when the first page
        // arrives in onNext.
        initAdapter();

        getData();
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<RewardBean>(R.layout.list_item_winning, null) {
            @Override
            protected void convert(BaseViewHolder helper, final RewardBean item) {

                SimpleDraweeView thumb = helper.getView(R.id.draweeView);
                // The thumb URL string is parsed into a Uri for the Fresco view to load.
                thumb.setImageURI(Uri.parse(item.getThumb()));
                // Each format string takes one field of the record, such as the date serial or the
                // join count.
                helper.setText(R.id.tv_name, item.getName())
                        .setText(R.id.tv_date_sn, String.format(getResources().getString(R.string.format_current_date_sn), item.getDate_sn()))
                        .setText(R.id.tv_reward_sn, String.format(getResources().getString(R.string.format_winner_reward_sn), item.getReward_sn()))
                        .setText(R.id.tv_join_count, String.format(getResources().getString(R.string.format_prize_join_count), item.getJoin_count()))
                        .setText(R.id.tv_reward_time, String.format(getResources().getString(R.string.format_prize_reward_time), item.getReward_time()));

                // Child clicks are registered on every row whatever its status; hidden buttons
                // cannot be tapped, and all taps go to onItemChildClick below.
                helper.addOnClickListener(R.id.btn_resell)
                        .addOnClickListener(R.id.btn_now_receive)
                        .addOnClickListener(R.id.btn_retrieve)
                        .addOnClickListener(R.id.btn_confirm_collect)
                        .addOnClickListener(R.id.btn_agin_buy)
                        .addOnClickListener(R.id.btn_confirm_receipt)
                        .addOnClickListener(R.id.btn_share_order)
                        .addOnClickListener(R.id.tv_status)
                ;

                // Status text is set only for 11 and 20; for other statuses the view is hidden
                // below, so stale text from a recycled row is never shown.
                if (item.getStatus() == 11) {
                    helper.setText(R.id.tv_status, getResources().getString(R.string.order_status_11));
                } else if (item.getStatus() == 20) {
                    helper.setText(R.id.tv_status, getResources().getString(R.string.wait_send));
                }

                // Each button is visible only for the statuses named here. For example, status 100
                // with is_shared 0 shows the buy-again and share buttons, status 21 shows
                // buy-again and confirm-receipt, and a status named nowhere shows no button and no
                // status text.
                helper.setVisible(R.id.btn_resell, item.getStatus() == 3)
                        .setVisible(R.id.btn_now_receive, item.getStatus() == 3)
                        .setVisible(R.id.btn_retrieve, item.getStatus() == 10)
                        .setVisible(R.id.btn_confirm_collect, item.getStatus() == 12)
                        .setVisible(R.id.btn_agin_buy, item.getStatus() == 21 || item.getStatus() == 100)
                        .setVisible(R.id.btn_confirm_receipt, item.getStatus() == 21)
                        .setVisible(R.id.btn_share_order, item.getStatus() == 100 && item.getIs_shared() == 0)
                        .setVisible(R.id.tv_status, item.getStatus() == 11 || item.getStatus() == 20);


            }
        };

        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // Load-more page size 15 matches the page size requested in getData.
        mAdapter.openLoadMore(15);

        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The whole record is passed as an extra keyed by the class's simple name, for the
                // detail screen to read.
                intent.putExtra(RewardBean.class.getSimpleName(), mAdapter.getItem(position));
                intent.setClass(WinningActivity.this, WinningDetailActivity.class);
                // All sub-screens use request code 100; onActivityResult refreshes on result 101
                // and handles an address on result 102.
                startActivityForResult(intent, 100);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                // Kept in the field rather than a local because the address picker's answer only
                // comes back later, through onActivityResult.
                bean = mAdapter.getItem(position);
                Intent intent = new Intent();
                switch (view.getId()) {
                    case R.id.btn_resell:
                        intent.setClass(WinningActivity.this, ResellActivity.class);
                        intent.putExtra("goods_price", bean.getGoods_price());
                        intent.putExtra("thumb", bean.getThumb());
                        intent.putExtra("goods_name", bean.getName());
                        intent.putExtra("order_id", bean.getOrder_id());
                        intent.putExtra("platform_discount", bean.getPlatform_discount());
                        startActivityForResult(intent, 100);
                        break;
                    // 立即收货
                    case R.id.btn_now_receive:
                        // Opens the address list in selection mode; the chosen address is expected
                        // back with result code 102 and then sent with rewardReceive.
                        intent.setClass(WinningActivity.this, AddressListActivity.class);
                        intent.putExtra("select", true);
                        startActivityForResult(intent, 100);
                        break;
                    // 收回转卖商品
                    case R.id.btn_retrieve:
                    {
                        // Asks for confirmation first, so the retrieve request is only sent after
                        // the positive button is pressed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(WinningActivity.this);          //版本v7包下
                        builder.setTitle("提示");
                        builder.setMessage("确认收回转卖商品？");
                        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is refreshed only when the controller invokes this
                                // callback.
                                controller.rewardByCallback(bean.getOrder_id(), new BaseCall() {
                                    @Override
                                    public void onBasicClick(Object data) {
                                        onRefresh();
                                    }
                                });
                                ProgressDialogUtils.dismiss();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ProgressDialogUtils.dismiss();
                            }
                        });
                        AlertDialog myDialog = builder.create();
                        myDialog.show();
                    }
                        break;
                    // 确认收货
                    case R.id.btn_confirm_collect:
                        // Confirm-collect for status 12 goes through the reward controller, while
                        // confirm-receipt for status 21 below uses a new OrderController.
                        controller.rewardByConfirm(bean.getOrder_id(), new BaseCall() {
                            @Override
                            public void onBasicClick(Object data) {
                                onRefresh();
                            }
                        });
                        break;
                    // 再次参与
                    case R.id.btn_agin_buy:
                        // The goods page is opened by auction id, not order id, and is started
                        // without a result, so returning from it does not refresh this list.
                        intent.putExtra("id", bean.getAuction_id());
                        intent.setClass(WinningActivity.this, GoodsDetailActivity.class);
                        startActivity(intent);
                        break;
                    // 确认收货
                    case R.id.btn_confirm_receipt:
                        new OrderController(WinningActivity.this).receiptOrder(bean.getOrder_id(), new BaseCall() {
                            @Override
                            public void onBasicClick(Object data) {
                                onRefresh();
                            }
                        });
                        break;
                    // 晒图评价
                    case R.id.btn_share_order:
                        // The share screen gets the date serial, thumb, name and order id; a
                        // result of 101 from it refreshes the list, which hides the share button
                        // once is_shared is no longer 0.
                        intent.putExtra("datesn", bean.getDate_sn());
                        intent.putExtra("thumb", bean.getThumb());
                        intent.putExtra("goods_name", bean.getName());
                        intent.putExtra("order_id", bean.getOrder_id());
                        intent.setClass(WinningActivity.this, ShareOrderActivity.class);
                        startActivityForResult(intent, 100);
                        break;
                }
            }
        });
    }

    @Override
    protected void getData() {
        // Requests page number page with 15 items on the IO scheduler and delivers results on the
        // main thread, where the adapter and swipe layout may be touched.
        RetrofitUtils.getInstance()
                .create(MineApi.class)
                .getRewardHistory(page, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<RewardBean>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        // The spinner is stopped on both completion and error, so a failed request
                        // does not leave it spinning.
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<RewardBean>> basePageApiModel) {
                        // Responses with a non-zero err_code are ignored and the list stays as it
                        // was.
                        if (basePageApiModel.getErr_code() == 0) {
                            List<RewardBean> list = basePageApiModel.getResult().getData();
                            // Page 1 replaces the data and installs the empty view, which shows
                            // when the list has no rows; any later page is appended.
                            if (page == 1) {
                                mAdapter.setEmptyView(getLayoutInflater()
                                        .inflate(R.layout.empty_view,
                                                (ViewGroup) rvList.getParent(), false));
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            // With total_pages 3, load-more stays on after page 2 and ends once
                            // page 3 loads, because 3 <= 3; a response reporting 0 pages ends it
                            // on page 1.
                            if (basePageApiModel.getResult().getTotal_pages() <= page) {
                                mAdapter.loadComplete();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Result 102 comes from the address picker: its Address extra supplies the address id,
            // and the remembered bean supplies the order id for rewardReceive.
            if (resultCode == 102) {
                Address address = (Address) data.getSerializableExtra(Address.class.getSimpleName());
                controller.rewardReceive(bean.getOrder_id(), address.getId(), new BaseCall() {
                    @Override
                    public void onBasicClick(Object data) {
                        onRefresh();
                    }
                });

            } else if (resultCode == 101) {
                // Result 101 from any sub-screen only triggers a refresh of the list.
                onRefresh();
            }
        }
    }
}
