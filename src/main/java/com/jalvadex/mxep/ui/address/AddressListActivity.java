/*
 * Shows the user's saved addresses in a paged list of 15 per page, with pull-to-refresh and
 * load-more, and an add button as the list footer. The boolean "select" extra picks the mode: in
 * select mode a tap returns the tapped address with result 102, and otherwise a tap opens
 * `EditAddressActivity` with request 100. Tapping the icon sets that address as the default, and a
 * long-press deletes it after a confirmation dialog. `getData` reads the inherited `page` field to
 * choose between replacing and appending rows. Results from the editor with code 200, and
 * successful default changes, both trigger `onRefresh`.
 */
package com.jalvadex.mxep.ui.address;

import android.content.Intent;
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
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.Address;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AddressApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ToastUtils;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddressListActivity extends BaseActivity {

    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Created with null data in `initAdapter`. Its rows come only from `getData` and from local
     * removal after a delete.
     */
    BaseQuickAdapter<Address> mAdapter;

    boolean select = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        ButterKnife.bind(this);
        setTitle(R.string.receiving_address);
        // The field's current value, false, is the fallback, so a caller that omits the extra gets
        // edit mode.
        select = getIntent().getBooleanExtra("select", select);
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));

        // `initAdapter` must run first, because `addFooterView` attaches the footer to `mAdapter`
        // and `setAdapter` below needs it non-null.
        initAdapter();
        addFooterView();

        swipeLayout.setOnRefreshListener(this);
        rvList.setAdapter(mAdapter);
        getData();
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<Address>(R.layout.list_item_address, null) {
            @Override
            protected void convert(BaseViewHolder helper, Address item) {
                helper.setText(R.id.tv_name, item.getConsignee());
                helper.setText(R.id.tv_mobile, item.getMobile());
                helper.setText(R.id.tv_address, item.getProvince_name() +
                        item.getCity_name() + item.getDistrict_name() + item.getStreet());
                helper.setVisible(R.id.tv_default, item.getIs_default() == 1);
                // Registering `iv_selected` as a child-click view is what routes icon taps to
                // `onItemChildClick` instead of the row tap.
                helper.addOnClickListener(R.id.iv_selected);
                helper.setImageResource(R.id.iv_selected, item.getIs_default() == 1 ? R.drawable.img_address_selected : R.drawable.img_address_selected_default);
                helper.setVisible(R.id.img_edit, false);
            }
        };

        mAdapter.setOnLoadMoreListener(this);
        mAdapter.openLoadAnimation();
        // The threshold of 15 matches the page size sent in `getAddress`.
        mAdapter.openLoadMore(15);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                Address address = mAdapter.getItem(position);
                Intent intent = new Intent();
                // Both branches put the address under `Address`'s simple class name as the extra
                // key. In select mode the screen returns with result 102 and closes. Otherwise the
                // editor opens with request 100, whose 200 result `onActivityResult` handles.
                if (select) {
                    intent.putExtra(Address.class.getSimpleName(), address);
                    setResult(102, intent);
                    finish();
                } else {
                    intent.putExtra(Address.class.getSimpleName(), address);
                    intent.setClass(AddressListActivity.this, EditAddressActivity.class);
                    startActivityForResult(intent, 100);
                }

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                final Address address = mAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_selected:
                        setDefault(address.getId());
                        break;
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
                final Address address = mAdapter.getItem(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddressListActivity.this);
                builder.setMessage("确认删除吗？");
                // The delete request runs on the IO scheduler and reports on the main thread. The
                // row at the long-pressed position is removed locally only when err_code is 0,
                // with no refetch.
                builder.setPositiveButton("确认", (dialog, which) -> {
                    RetrofitUtils.getInstance().create(AddressApi.class)
                            .delAddresses(address.getId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ApiModel>() {
                                @Override
                                public void onCompleted() {
                                    ToastUtils.getInstance().show("删除成功！");
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    ToastUtils.getInstance().show("删除失败！");
                                }

                                @Override
                                public void onNext(ApiModel apiModel) {
                                    if (apiModel.getErr_code() == 0) {
                                        mAdapter.remove(position);
                                    }
                                }
                            });
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                    // Cancel only closes the dialog, and no request is sent.
                    dialog.dismiss();
                });
                builder.create().show();
            }
        });
    }


    private void addFooterView() {
        // The list's parent is passed so the footer gets layout params, but it is not attached
        // here; the adapter adds it.
        View footerView = getLayoutInflater().inflate(R.layout.footer_view_add_address, (ViewGroup) rvList.getParent(), false);
        footerView.findViewById(R.id.btn_add).setOnClickListener(v -> {
            // Opens the editor with no address extra and request 100, so a new address comes back
            // through the same reload path as an edit.
            startActivityForResult(new Intent(AddressListActivity.this, EditAddressActivity.class), 100);
        });
        mAdapter.addFooterView(footerView);
    }

    @Override
    protected void getData() {
        RetrofitUtils.getInstance().create(AddressApi.class)
                .getAddress(page, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<Address>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    @Override
                    public void onCompleted() {
                        swipeLayout.setRefreshing(false);
                        layoutMain.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        swipeLayout.setRefreshing(false);
                        layoutMain.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<Address>> basePageApiModel) {
                        if (basePageApiModel.getErr_code() == 0) {
                            List<Address> bean = basePageApiModel.getResult().getData();
                            // Page 1 replaces the list and later pages append. For example, with
                            // `total_pages` 3, the request for page 3 calls `loadComplete`, which
                            // stops further load-more. A non-zero err_code leaves the list
                            // untouched.
                            if (page == 1) {
                                mAdapter.setNewData(bean);
                            } else {
                                mAdapter.addData(bean);
                            }
                            if (basePageApiModel.getResult().getTotal_pages() <= page) {
                                mAdapter.loadComplete();
                            }
                        }
                    }
                });
    }

    /**
     * Sends only the address id. The list is refetched only when the server answers with err_code
     * 0.
     */
    final void setDefault(int id) {
        RetrofitUtils.getInstance().create(AddressApi.class)
                .defaultAddresses(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils.getInstance().show("设置失败！");
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        if (apiModel.getErr_code() == 0) {
                            // Refetch from page 1 so the tag and icon match the default the server
                            // now holds. A failure only shows a toast.
                            onRefresh();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an editor opened with request 100 that returns 200 triggers a reload from page 1.
        if (requestCode == 100 && resultCode == 200) {
            onRefresh();
        }
    }
}
