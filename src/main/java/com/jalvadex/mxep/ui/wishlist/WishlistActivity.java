/*
 * Shows wishes from the server in a pull-to-refresh list, fifteen per page, each row with its
 * name, release time, an optional link and a grid of its pictures. getData fetches the page given
 * by the inherited page field, replaces the rows for page 1 and appends them for later pages, and
 * marks loading complete once the server's total page count is reached. The footer button opens
 * FillinWishlistActivity, or the login screen when the user is not logged in, both with request
 * code 100. onActivityResult refreshes after a publish and opens the form after a login that
 * returns 501.
 */
package com.jalvadex.mxep.ui.wishlist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.discover.WishlistBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.WishlistApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.utils.ToastUtils;
import com.jalvadex.mxep.widget.GridViewForScrollView;

import java.util.Arrays;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WishlistActivity extends BaseActivity {
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private BaseQuickAdapter<WishlistBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        ButterKnife.bind(this);

        setTitle(R.string.wishlist);

        // The activity itself is the refresh listener, so a pull runs its onRefresh.
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));

        initAdapter();

        addFooterView();

        getData();
    }

    private void initAdapter() {
        // The adapter starts with no data; rows arrive through getData.
        mAdapter = new BaseQuickAdapter<WishlistBean>(R.layout.list_item_wishlist, null) {
            @Override
            protected void convert(BaseViewHolder helper, WishlistBean item) {
                // The link label shows only for a non-blank URL, and addOnClickListener routes its
                // clicks to onItemChildClick below.
                helper
                        .setText(R.id.tv_name, item.getName())
                        .setText(R.id.tv_desc, "")
                        .setVisible(R.id.tv_show_link, !StringUtils.isBlank(item.getUrl()))
                        .addOnClickListener(R.id.tv_show_link)
                        .setText(R.id.tv_time, String.format(getResources().getString(R.string.format_release_time), item.getCreate_time()))
                ;

                GridViewForScrollView gridView = helper.getView(R.id.gv_img);
                // Each bind builds a fresh picture adapter, so a recycled row never keeps the
                // previous wish's pictures.
                QuickAdapter<String> adapter = new QuickAdapter<String>(WishlistActivity.this, R.layout.list_item_image) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, String item) {
                        SimpleDraweeView image = helper.getView(R.id.sdv_img);
                        Uri uri = Uri.parse(item);
                        image.setImageURI(uri);
                    }
                };
                // A blank pictures field leaves the grid empty. Otherwise it is split on commas,
                // the form publish in FillinWishlistActivity sends, so "a,b" gives two cells.
                if (!StringUtils.isBlank(item.getPictures()))
                    adapter.addAll(Arrays.asList(item.getPictures().split(",")));
                gridView.setAdapter(adapter);
            }
        };
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);

        mAdapter.setOnLoadMoreListener(this);
        // The page size of 15 matches the size that getData requests.
        mAdapter.openLoadMore(15);

        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            // Taps on a row itself do nothing; only the link label reacts.
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                WishlistBean bean = mAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.tv_show_link:
                        BrowserActivity.launchUrl(WishlistActivity.this, "", bean.getUrl());
                        break;
                }
            }
        });
    }

    private void addFooterView() {
        // The list's parent is passed to give the footer its layout parameters; it is not attached
        // because the adapter adds it.
        View footerView = getLayoutInflater().inflate(R.layout.view_button, (ViewGroup) rvList.getParent(), false);
        ((TextView) footerView.findViewById(R.id.btnClick)).setText(getString(R.string.fillin_wishlist));
        footerView.findViewById(R.id.btnClick).setOnClickListener(v -> {
            if (LoginHelper.isLogin()) {
                Intent intent = new Intent(this, FillinWishlistActivity.class);
                startActivityForResult(intent, 100);
            } else {
                // A login started from here shares request code 100, and onActivityResult opens
                // the form when it returns 501.
                startActivityForResult(new Intent(this, LoginActivity.class), 100);
            }
        });

        mAdapter.addFooterView(footerView);
    }

    @Override
    protected void getData() {
        RetrofitUtils.getInstance().create(WishlistApi.class)
                .getWishlists(page, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<WishlistBean>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // showLoadingView comes from BaseActivity and is shown before each
                        // request.
                        showLoadingView();
                    }

                    @Override
                    public void onCompleted() {
                        swipeLayout.setRefreshing(false);
                        layoutMain.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On both completion and error the refresh spinner is stopped and
                        // layoutMain is hidden. A failure is told.
                        swipeLayout.setRefreshing(false);
                        layoutMain.setVisibility(View.GONE);
                        ToastUtils.getInstance().show(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<WishlistBean>> basePageApiModel) {
                        if (basePageApiModel.getErr_code() == 0) {

                            // Page 1 replaces all rows, which a refresh needs; later pages are
                            // appended.
                            if (page == 1) {
                                mAdapter.setNewData(basePageApiModel.getResult().getData());
                            } else {
                                mAdapter.addData(basePageApiModel.getResult().getData());
                            }
                            // For example, with total_pages 3, loading page 3 calls loadComplete,
                            // so no further load-more is attempted.
                            if (basePageApiModel.getResult().getTotal_pages() <= page){
                                mAdapter.loadComplete();
                            }
                        } else {
                            // A nonzero err_code shows the server's message and leaves the list
                            // unchanged.
                            ToastUtils.getInstance().show(basePageApiModel.getErr_msg());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // 101 is set by FillinWishlistActivity after a successful publish. The list
            // reloads from page 1, where the new wish is.
            if (resultCode == 101) {
                onRefresh();
            } else if (resultCode == 501) { // 未登录跳转
                Intent intent = new Intent(this, FillinWishlistActivity.class);
                startActivityForResult(intent, 100);
            }
        }
    }

}
