/*
 * Shows a pull-to-refresh, load-more list of orders of one type, fetched 15 per page through
 * MineApi.getGoodsHistory. newInstance stores the type in the arguments, and onCreate reads it
 * back. onCreateView builds the views, the adapter and the OrderController, then starts the first
 * load. onRefresh and onLoadMoreRequested both set the shared page field and call getData, whose
 * callback replaces or appends rows depending on that page. The row buttons call controller
 * actions and refresh on success, while row taps and payment open other screens whose results come
 * back through onActivityResult.
 */
package com.jalvadex.mxep.ui.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.controller.OrderController;
import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.order.GoodsHistoryBean;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.ui.payment.PaymentActivity;

public class OrderFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Creates a new instance of this fragment for the given order type.
     *
     * @return a new instance
     */
    public static OrderFragment newInstance(int type) {
        // The type goes into the arguments Bundle rather than a field, so it is restored when the
        // system recreates the fragment.
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView rvList;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Created in initAdapter, so it is null until onCreateView has run.
     */
    BaseQuickAdapter<GoodsHistoryBean> mAdapter;
    /**
     * The 1-based page of the latest request. onRefresh resets it, onLoadMoreRequested raises it
     * and onFail undoes a raise, so onSuccess can tell replacing from appending.
     */
    protected int page = 1;
    OrderController orderController;

    public OrderFragment() {
        // Required empty public constructor
    }

    /**
     * Sent with every request, and it stays 0 when no arguments were given.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        // This must come after rvList and its layout manager are set, because initAdapter reads
        // rvList's parent for the empty view and attaches the adapter to rvList.
        initAdapter();
        orderController = new OrderController(getContext());
        // This starts the first load from page 1 without showing the spinner, and both callbacks
        // still call setRefreshing(false).
        onRefresh();
        return view;
    }

    private void initAdapter() {
        // With a null initial list, the adapter starts empty and shows the empty view until
        // getData returns rows.
        mAdapter = new BaseQuickAdapter<GoodsHistoryBean>(R.layout.list_item_order, null) {
            @Override
            protected void convert(BaseViewHolder helper, GoodsHistoryBean item) {
                SimpleDraweeView thumb = helper.getView(R.id.draweeView);
                thumb.setImageURI(Uri.parse(item.getThumb()));
                helper.setText(R.id.tv_date, item.getCreate_time()).setText(R.id.tv_status, OrderStatus.getStatuName(item.getStatus())).setText(R.id.tv_name, item.getName())
                        .setText(R.id.tv_price, String.format(getResources().getString(R.string.format_cny), item.getPrice()))
                        .setText(R.id.tv_quantity, String.format(getResources().getString(R.string.format_quantity), item.getQuantity()))
                        .setText(R.id.tv_order_price_count, String.format(getResources().getString(R.string.format_order_price_count), item.getQuantity(), item.getPrice()));

                // The buttons depend on the status code: 1 shows cancel and pay, 21 shows receipt,
                // and -1 or 100 show delete. For example, status 20 shows none of them.
                helper.setVisible(R.id.btn_cancel, item.getStatus() == 1).setVisible(R.id.btn_payment, item.getStatus() == 1).setVisible(R.id.btn_receipt, item.getStatus() == 21)
                        .setVisible(R.id.btn_delete, item.getStatus() == -1 || item.getStatus() == 100);

                // The option row is shown only for the four codes that have at least one button,
                // so status 20 or 2 hides the whole row.
                helper.setVisible(R.id.layout_option, item.getStatus() == -1 || item.getStatus() == 1 || item.getStatus() == 21|| item.getStatus() == 100);

                // Registering the child ids sends their taps to onItemChildClick below instead of
                // SimpleOnItemClick.
                helper.addOnClickListener(R.id.btn_cancel).addOnClickListener(R.id.btn_payment)
                        .addOnClickListener(R.id.btn_receipt).addOnClickListener(R.id.btn_delete);

            }
        };

        mAdapter.setEmptyView(LayoutInflater.from(getContext())
                .inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false));
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // The page size of 15 matches the count passed to getGoodsHistory in getData.
        mAdapter.openLoadMore(15);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("order_id", mAdapter.getData().get(position).getOrder_id());
                intent.setClass(getContext(), OrderDetailActivity.class);
                // Request code 100 is shared with the payment screen; onActivityResult reloads on
                // result 101 or 802 (paid).
                startActivityForResult(intent,100);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(mAdapter, view, position);
                GoodsHistoryBean goodsHistoryBean = mAdapter.getData().get(position);

                switch (view.getId()) {
                    // Cancel, receipt and delete all send the row's order id and reload from page
                    // 1 on success, so the row shows its new status or disappears.
                    case R.id.btn_cancel:
                        orderController.cancelOrder(goodsHistoryBean.getOrder_id(), new BaseCall() {
                            @Override
                            public void onBasicClick(Object data) {
                                onRefresh();
                            }
                        });
                        break;
                    case R.id.btn_payment:
                        // The callback data is cast to SettlementBean and passed to
                        // PaymentActivity under the class's simple name, with buy_log as the
                        // source.
                        orderController.orderByPay(goodsHistoryBean.getOrder_id(), new BaseCall() {
                            @Override
                            public void onBasicClick(Object data) {
                                Intent intent = new Intent(getContext(), PaymentActivity.class);
                                intent.putExtra("source", PaymentActivity.buy_log);
                                intent.putExtra(SettlementBean.class.getSimpleName(), (SettlementBean) data);
                                startActivityForResult(intent, 100);
                            }
                        });


                        break;
                    case R.id.btn_receipt:
                        orderController.receiptOrder(goodsHistoryBean.getOrder_id(), new BaseCall() {
                            @Override
                            public void onBasicClick(Object data) {
                                onRefresh();
                            }
                        });
                        break;
                    case R.id.btn_delete:
                        orderController.deleteOrder(goodsHistoryBean.getOrder_id(), new BaseCall() {
                            @Override
                            public void onBasicClick(Object data) {
                                onRefresh();
                            }
                        });
                        break;
                }
            }

        });
    }

    @Override
    public void onRefresh() {
        // Page 1 makes onSuccess replace the list instead of appending to it.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request is sent, and onFail lowers it again if the request
        // fails.
        page++;
        getData();
    }

    final void getData() {
        RetrofitUtils.getInstance().create(MineApi.class).getGoodsHistory(page, 15, type)
                .enqueue(new BaseCallback<ApiModel<BasePage<GoodsHistoryBean>>>() {
                    @Override
                    protected void onSuccess(ApiModel<BasePage<GoodsHistoryBean>> response) {
                        // Page 1 replaces the whole list, for example after a refresh or an order
                        // action, and later pages append.
                        if (page == 1) {
                            mAdapter.setNewData(response.getResult().getData());
                        } else {
                            mAdapter.addData(response.getResult().getData());
                        }
                        // This stops load-more once the last page is in. For example, with
                        // total_pages 3 a response for page 2 leaves it open and one for page 3
                        // closes it. A total of 0 on page 1 closes it too.
                        if (response.getResult().getTotal_pages() <= page) {
                            mAdapter.loadComplete();
                        }

                        // This clears a pull-to-refresh spinner that may be showing.
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    protected void onFail(String msg) {
                        // The spinner is cleared and the list kept; a later page that failed is
                        // not counted as loaded, so the next load-more asks for it again.
                        if (page > 1) {
                            page--;
                        }
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 or 802 reloads the list from page 1; any other result code leaves it as it is.
        if (requestCode == 100) {
            switch (resultCode){
                // Both codes fall through to the same block.
                case 101:
                case 802:{
                    onRefresh();
                }
            }
        }
    }
}
