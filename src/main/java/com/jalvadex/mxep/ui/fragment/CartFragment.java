/*
 * Shows the signed-in user's shopping cart as a list where quantities can be changed, rows
 * selected and deleted, or the cart sent on to order confirmation, and fills a grid of goods when
 * the cart is empty. Each server call runs on an io thread, reports on the main thread and is held
 * in one CompositeSubscription that onDestroyView clears. The isEdit flag switches between the
 * settle bar with working quantity steppers and the delete bar with row checkboxes. initView turns
 * the rows' checked flags into delIds, which drives the select-all box, the count and the delete
 * button. onResume reloads the cart each time, and an empty result hands over to loadEmptyData.
 */
package com.jalvadex.mxep.ui.fragment;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.controller.RetrofitController;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.shoppingcart.CartBean;
import com.jalvadex.mxep.model.shoppingcart.ShoppingCart;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.HomeApi;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.MainActivity;
import com.jalvadex.mxep.ui.cart.ConfirmOrderActivity;
import com.jalvadex.mxep.ui.goods.GoodsDetailActivity;
import com.jalvadex.mxep.utils.DividerItemDecoration;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.TextViewUtils;
import com.jalvadex.mxep.utils.ToastUtils;
import com.jalvadex.mxep.widget.GridViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.himanshusoni.quantityview.QuantityView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CartFragment extends Fragment {

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.layout_delete)
    LinearLayout layoutDelete;
    @BindView(R.id.layout_settle)
    LinearLayout layoutSettle;
    @BindView(R.id.cb_all)
    CheckBox cbAll;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_select)
    TextView tvSelect;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.btn_settle)
    Button btnSettle;
    /**
     * Grid of goods that loadEmptyData fills when the cart comes back empty, and that is cleared
     * when a reload finds rows.
     */
    @BindView(R.id.listEmpty)
    GridViewForScrollView listEmpty;
    /*
   * 数据源
   * */
    BaseQuickAdapter<CartBean> mAdapter;

    /*
    * 编辑
    * */
    boolean isEdit = false;

    /**
     * Backs listEmpty; each cell can add its goods to the cart, and tapping a cell opens that
     * goods' detail screen.
     */
    private QuickAdapter<Goods> goodsAdapter;

    /** The cart's requests still running, dropped when the view goes. */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tv_status)
    TextView tvStatus;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        ButterKnife.bind(this, view);
        // Starts the selection count at 0 before any cart data arrives; initView rewrites it once
        // rows are selected or cleared.
        tvSelect.setText(String.format(getResources().getString(R.string.format_select_sum), 0));
        // The listeners only reach mAdapter when clicked, so registering them before initAdapter
        // creates it is harmless. initAdapter itself must run before onResume calls refreshData,
        // which writes into mAdapter and goodsAdapter.
        initListener();
        initAdapter();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart is fetched again every time the fragment resumes, which includes coming back
        // from the order or detail screens.
        refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running when the screen closes no longer calls back into its views.
        subscriptions.clear();
    }

    /*
      * 状态
      * */
    private void initViewState() {
        // Rebinding all rows at the end makes each row pick up the new isEdit value, both for
        // checkbox visibility and for whether the quantity stepper is pinned.
        tvEdit.setText(isEdit ? getContext().getResources().getString(R.string.finish) : getContext().getResources().getString(R.string.edit));
        tvEdit.setVisibility(View.VISIBLE);
        layoutDelete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        layoutSettle.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /*
      * 监听
      * */
    private void initListener() {
        tvEdit.setOnClickListener(v -> {
            // Switching mode keeps each row's checked flag, so initView recomputes delIds and the
            // footer from those flags.
            isEdit = !isEdit;
            initViewState();
            initView();
        });

        cbAll.setOnClickListener(view -> {
            // delIds still holds the selection from the last initView, so this toggles. If not
            // every row is selected, all rows become checked; if all are selected, all are
            // cleared. With 3 rows and 1 selected, 1 != 3 sets all three checked, and initView
            // then counts 3 and ticks cbAll.
            for (CartBean bean : mAdapter.getData()) {
                bean.setChecked(delIds.size() != mAdapter.getData().size());
            }
            mAdapter.notifyDataSetChanged();
            initView();
        });

        /*
     * 提交订单
     * */
        btnSettle.setOnClickListener(v -> {
            // Every row in the adapter is passed on, not only the checked ones, under the key of
            // CartBean's simple class name. Request code 100 is matched in onActivityResult.
            Intent intent = new Intent();
            intent.putExtra(CartBean.class.getSimpleName(), (Serializable) mAdapter.getData());
            intent.setClass(getContext(), ConfirmOrderActivity.class);
            startActivityForResult(intent, 100);
        });

        /*
     * 删除
     * */
        btnDelete.setOnClickListener(v -> {
            List<CartBean> list = mAdapter.getData();
            // Collects the auction ids of rows whose id is in delIds, each followed by a comma, so
            // auction ids 7 and 9 give "7,9," for the delete call.
            StringBuffer auction_ids = new StringBuffer();
            for (CartBean cart : list) {
                if (delIds.contains(cart.getId())) {
                    auction_ids.append(cart.getAuction_id() + ",");
                }
            }
            // No dialog is shown when nothing is selected; initView also disables the delete
            // button in that case.
            if (auction_ids.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("提示");
                builder.setMessage("确认要删除么？");
                builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                    delShoppingCart(auction_ids.toString());
                    ProgressDialogUtils.dismiss();
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    ProgressDialogUtils.dismiss();
                });
                builder.create().show();
            }
        });

    }

    /*
      * Adapter
      * */
    private void initAdapter() {
        // Rows start with no data; refreshData supplies them through setNewData.
        mAdapter = new BaseQuickAdapter<CartBean>(R.layout.list_item_cart, null) {
            @Override
            protected void convert(BaseViewHolder helper, CartBean item) {
                SimpleDraweeView image = helper.getView(R.id.draweeView);
                Uri uri = Uri.parse(item.getThumb());
                image.setImageURI(uri);

                helper.setText(R.id.tv_name, item.getName());
                // The description is the format string filled with the item's target and remain,
                // in that order.
                helper.setText(R.id.tv_desc, String.format(getResources().getString(R.string.format_cart_item), item.getTarget(), item.getRemain()));
                // The checkbox only appears in edit mode, but it reflects each item's checked flag
                // in both modes.
                helper.setVisible(R.id.cb_selected, isEdit);
                helper.setChecked(R.id.cb_selected, item.isChecked());

                /*
                *  数量选择
                * */
                helper.addOnClickListener(R.id.quantityView_default);
                QuantityView quantityViewDefault = helper.getView(R.id.quantityView_default);
                // Clearing the listener first means the setQuantity below, on a recycled row,
                // cannot reach a listener left from an earlier binding and send a quantity update
                // for another item.
                quantityViewDefault.setOnQuantityChangeListener(null);
                // In edit mode the minimum and maximum are both pinned to the current quantity, so
                // the value cannot be stepped, and a click listener that does nothing is
                // installed. Otherwise the range is 1 to Integer.MAX_VALUE with no custom click
                // listener.
                if (isEdit) {
                    quantityViewDefault.setMaxQuantity(item.getQuantity());
                    quantityViewDefault.setMinQuantity(item.getQuantity());
                    quantityViewDefault.setQuantityClickListener(view -> {
                    });
                } else {
                    quantityViewDefault.setMaxQuantity(Integer.MAX_VALUE);
                    quantityViewDefault.setMinQuantity(1);
                    quantityViewDefault.setQuantityClickListener(null);
                }
                quantityViewDefault.setLabelDialogTitle("修改数量");
                quantityViewDefault.setLabelPositiveButton("确定");
                quantityViewDefault.setQuantity(item.getQuantity());
                // A listener is attached only outside edit mode; each change sends the new
                // quantity for this item's auction id through setQuantity.
                quantityViewDefault.setOnQuantityChangeListener(
                        isEdit ? null : new QuantityView.OnQuantityChangeListener() {
                            @Override
                            public void onQuantityChanged(int newQuantity, boolean programmatically) {
                                setQuantity(item.getAuction_id(), newQuantity);
                            }

                            @Override
                            public void onLimitReached() {

                            }
                        });

                /*
                * 选中状态
                * */
                helper.setOnCheckedChangeListener(R.id.cb_selected, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // The item is looked up by the holder's adapter position at the moment the
                        // box changes, not captured at bind time, so a recycled holder updates the
                        // row it now shows.
                        mAdapter.getItem(helper.getAdapterPosition()).setChecked(checked);
                        initView();
                    }
                });
            }
        };

        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Draws a divider 1 unit thick, in the divider colour, between the vertical rows.
        rvList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.color.divider, 1));
        // The adapter shows this view while it has no rows. It must be built after ButterKnife
        // binds rvList, because it uses rvList's parent.
        mAdapter.setEmptyView(emptyView());
        rvList.setAdapter(mAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                // Only the checkbox child is handled: its click flips that row's checked flag and
                // recomputes the selection.
                CartBean bean = mAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.cb_selected:
                        mAdapter.getItem(position).setChecked(!bean.isChecked());
                        initView();
                        break;
                }
            }
        });

        /*
        * 相关商品
        * */
        goodsAdapter = new QuickAdapter<Goods>(getContext(), R.layout.list_item_vertical_goods) {
            @Override
            protected void convert(BaseAdapterHelper helper, Goods item) {
                SimpleDraweeView draweeView = helper.getView(R.id.iv_goods);
                Uri uri = Uri.parse(item.getThumb());
                draweeView.setImageURI(uri);
                helper.setText(R.id.tv_name,
                        item.getName());
                int progress = 0;
                // The label shows unless it is blank or matches the string in the visibility test,
                // ignoring case. A label matching the string in the background test gets
                // img_index_lable, and any other label gets the yellow drawable.
                helper.setText(R.id.tv_label, item.getLabel())
                        .setVisible(R.id.tv_label, !StringUtils.isBlank(item.getLabel()) && !item.getLabel().equalsIgnoreCase("一元商品"))
                        .setBackgroundRes(R.id.tv_label, "百元商品".equalsIgnoreCase(item.getLabel()) ? R.drawable.img_index_lable : R.drawable.img_index_lable_yellow);
                // Percentage sold, truncated: e.g. target 100 and sale_count 25 give 25. The guard
                // avoids dividing by zero and leaves 0 when either value is 0 or negative.
                if (item.getTarget() > 0 && item.getSale_count() > 0) {
                    progress = item.getSale_count() * 100 / item.getTarget();
                }
                String format = getResources().getString(R.string.format_target_progress);
                helper.setProgress(R.id.pb_progressbar, progress)
                        .setText(R.id.tv_progress, String.format(format, progress));

                helper.setOnClickListener(R.id.iv_add_cart, view -> {
                    // Adding goods from the grid reloads the cart, so a non-empty result clears
                    // the grid and shows the list rows again.
                    RetrofitController.addShoppingCart(getContext(), String.valueOf(item.getId()), data -> {
                        refreshData(true);
                    });
                });
            }
        };

        listEmpty.clearFocus();
        listEmpty.setAdapter(goodsAdapter);
        // The detail screen receives the goods id under the key id; a null item is ignored.
        listEmpty.setOnItemClickListener((parent, view, position, id) -> {
            Goods goods = goodsAdapter.getItem(position);
            if (goods != null) {
                Intent intent = new Intent();
                intent.putExtra("id", goods.getId());
                intent.setClass(getContext(), GoodsDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    private View emptyView() {
        // Inflated against rvList's parent without attaching, so it gets layout parameters suited
        // to that parent.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.cart_empty_view, (ViewGroup) rvList.getParent(), false);
        // The button casts the host activity to MainActivity and asks it to switch to index 0.
        emptyView.findViewById(R.id.btn_go_stroll).setOnClickListener(v -> ((MainActivity) getActivity()).setCheck(0));
        return emptyView;
    }

    /**
     * Holds the ids (getId, not the auction id) of checked rows. initView rebuilds it from
     * scratch, and it is cleared after a successful delete.
     */
    private Set<Integer> delIds = new HashSet<>();

    final void initView() {
        List<CartBean> list = mAdapter.getData();
        // Rebuilds delIds from the rows' checked flags, so after this runs it matches the adapter.
        delIds.clear();
        for (CartBean bean : list) {
            if (bean.isChecked()) {
                delIds.add(bean.getId());
            } else {
                delIds.remove(bean.getId());
            }
        }
        // With an empty list both sizes are 0, so cbAll is ticked and tvAll gets the all-selected
        // text. With 2 of 3 rows checked, cbAll is unticked, delete is enabled and the count shows
        // 2.
        cbAll.setChecked(delIds.size() == list.size());
        btnDelete.setEnabled(delIds.size() > 0);
        tvSelect.setText(String.format(getResources().getString(R.string.format_select_sum), delIds.size()));
        tvAll.setText(delIds.size() == list.size() ? "取消全选" : "全选");
    }

    /**
     * Does nothing when no user is logged in, leaving the list as it was. isShow is a varargs
     * array, so it is non-null for both refreshData() and refreshData(true), and each call
     * therefore dismisses the progress dialog when the request ends or fails.
     */
    public void refreshData(boolean... isShow) {
        if (LoginHelper.isLogin()) {
            subscriptions.add(RetrofitUtils.getInstance().create(ShoppingCartApi.class).getShoppingCart()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel<ShoppingCart>>() {
                        @Override
                        public void onCompleted() {
                            if (isShow != null) {
                                ProgressDialogUtils.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isShow != null) {
                                ProgressDialogUtils.dismiss();
                            }
                        }

                        @Override
                        public void onNext(ApiModel<ShoppingCart> basePageApiModel) {
                            // A non-zero err_code changes nothing on screen.
                            if (basePageApiModel.getErr_code() == 0) {
                                List<CartBean> list = basePageApiModel.getResult().getCarts();
                                tvStatus.setText(TextViewUtils.formatCartTotal(getContext(), basePageApiModel.getResult().getTotal(), basePageApiModel.getResult().getTotal_price()));
                                mAdapter.setNewData(list);
                                // A non-empty cart leaves edit mode and clears the goods grid; a
                                // null or empty list turns to loadEmptyData instead.
                                if (list != null && list.size() > 0) {
                                    isEdit = false;
                                    initViewState();
                                    goodsAdapter.clear();
                                } else {
                                    loadEmptyData();
                                }
                            }
                        }
                    }));

        }
    }

    /*
    * 修改数量
    * */
    final void setQuantity(int auctionId, int quantity) {
        // On success the cart is reloaded rather than patched, so totals come from the server. On
        // a failure the rows are bound again, so the stepper shows the quantity the cart holds.
        subscriptions.add(RetrofitUtils.getInstance().create(ShoppingCartApi.class).setQuantity(auctionId, auctionId, quantity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs when subscribe is called, before the request goes out, so
                        // the dialog is up for the whole call.
                        ProgressDialogUtils.show(getContext());
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtils.dismiss();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(ApiModel basePageApiModel) {
                        // Any response triggers the reload, whatever its err_code. The dialog
                        // opened in onStart stays up, because onCompleted does nothing, and is
                        // closed by the reload's callbacks when a user is logged in.
                        refreshData(true);
                    }
                }));
    }

    /*
    * 删除
    * */
    private void delShoppingCart(String auction_ids) {
        subscriptions.add(RetrofitUtils.getInstance().create(ShoppingCartApi.class).delShoppingCart(auction_ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ProgressDialogUtils.show(getContext());
                    }

                    @Override
                    public void onCompleted() {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onNext(ApiModel basePageApiModel) {
                        // The toast reports success only for err_code 0, and only then does the
                        // cart state change.
                        ToastUtils.getInstance().show(basePageApiModel.getErr_code() == 0 ? "删除成功！" : "删除失败！");
                        if (basePageApiModel.getErr_code() == 0) {
                            // If every row was selected, the cart is emptied locally and
                            // recommendations are loaded without fetching the cart again.
                            // Otherwise the cart is reloaded.
                            if (delIds.size() == mAdapter.getData().size()) {
                                mAdapter.setNewData(new ArrayList<>());
                                loadEmptyData();
                            } else {
                                refreshData(true);
                            }
                            // Cleared after the branch, so the all-rows comparison above still
                            // sees the selection that was deleted.
                            delIds.clear();
                        }
                    }
                }));
    }

    private void loadEmptyData() {
        // Resets edit mode and hides the edit toggle and both bottom bars, leaving only the empty
        // view and the goods grid.
        isEdit = false;
        tvEdit.setVisibility(View.GONE);
        layoutDelete.setVisibility(View.GONE);
        layoutSettle.setVisibility(View.GONE);

        // A failed request or a non-zero err_code leaves the grid as it was.
        subscriptions.add(RetrofitUtils.getInstance().create(HomeApi.class).getAuctions(1, 1, 16, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<Goods>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<Goods>> basePageApiModel) {
                        if (basePageApiModel.getErr_code() == 0) {
                            goodsAdapter.clear();
                            goodsAdapter.addAll(basePageApiModel.getResult().getData());
                            // After refilling the grid, the scroll view scrolls to y 20.
                            scrollView.smoothScrollTo(0, 20);
                        }
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 from the settle button is handled. Result codes 501 and 101 both reload
        // the cart, and any other code leaves it as it is.
        if (requestCode == 100) {
            if (resultCode == 501) {
               refreshData();
            } else if (resultCode == 101) {
                refreshData();
            }
        }
    }
}
