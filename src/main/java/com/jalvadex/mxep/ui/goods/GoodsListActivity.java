/*
 * Shows a paged, pull-to-refresh list of goods drawn from one of three sources, chosen in onCreate
 * from the launching intent: a category, a search keyword, or recommended goods. getData queries
 * the chosen source with the inherited page number and a page size of 15. Every response goes
 * through MySubscribe, which replaces or appends the adapter's rows and stops load-more after the
 * last page. Goods can be added to the cart one row at a time or all loaded rows at once. Each
 * add, and each return from login with the expected result, refreshes the cart badge through
 * getShoppingCartQuantity.
 */
package com.jalvadex.mxep.ui.goods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.android.framework.widget.ClearEditText;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Category;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.CategoryApi;
import com.jalvadex.mxep.network.apis.SearchApi;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.MainActivity;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.search.SearchActivity;
import com.jalvadex.mxep.utils.DividerItemDecoration;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商品列表
 */
public class GoodsListActivity extends BaseActivity {
    @BindView(R.id.tvBack)
    ImageView tvBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tv_cart_num)
    TextView tvCartNum;
    @BindView(R.id.tv_goods_num)
    TextView tvGoodsNum;
    @BindView(R.id.tv_add_cart)
    TextView tvAddCart;
    @BindView(R.id.layout_cart)
    FrameLayout layoutCart;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.et_keywords)
    ClearEditText etKeywords;

    /**
     * Holds only the rows loaded so far; the add-all button and the goods count both read its data
     * rather than the server total.
     */
    private BaseQuickAdapter<Goods> mAdapter;
    /**
     * When the intent carries a category, it takes priority over keywords, both here in onCreate
     * and again in getData.
     */
    private Category category;
    /**
     * Used only when no category was passed; a blank value falls through to the recommended-goods
     * source.
     */
    private String keywords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        ButterKnife.bind(this);
        setHideTitle();
        // Runs before the list loads so the cart badge fills in independently; it does nothing
        // when the user is not logged in.
        getShoppingCartQuantity();
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.color.divider, 1));
        Intent intent = getIntent();
        category = (Category) intent.getSerializableExtra(Category.class.getSimpleName());
        keywords = intent.getStringExtra("keywords");
        if (category != null) {
            tvTitle.setText(category.getName());
        } else {
            // Keyword mode swaps the title for the search box and shows the current keyword as its
            // hint, so the user sees what was searched.
            if (!StringUtils.isBlank(keywords)) {
                etKeywords.setVisibility(View.VISIBLE);
                etKeywords.setHint(keywords);
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(R.string.recommend_goods);
            }
        }
        // Listeners and the adapter must exist before getData, because the first response writes
        // into mAdapter.
        initListener();
        initAdapter();
        getData();
    }

    private void initListener() {
        tvBack.setOnClickListener(v -> finish());
        // The keyword box acts as a button that opens the search screen rather than editing the
        // query in place.
        etKeywords.setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class)));
        layoutCart.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            // MainActivity reads the "currentItem" extra; this button always passes 3.
            intent.putExtra("currentItem", 3);
            startActivity(intent);
        });
        // Adds every row loaded so far, not every match on the server; with nothing loaded, the
        // tap does nothing.
        tvAddCart.setOnClickListener(v -> {
            if (LoginHelper.isLogin()) {
                List<Goods> list = mAdapter.getData();
                if (list != null && list.size() > 0) {
                    // Ids are joined with a trailing comma, so ids 5 and 8 are sent as "5,8,".
                    StringBuffer auction_ids = new StringBuffer();
                    for (Goods goods : list) {
                        auction_ids.append(goods.getId() + ",");
                    }
                    addCart(auction_ids.toString());
                }
            } else {
                // Request code 100 is matched in onActivityResult, which refreshes the badge only
                // when login returns result 501.
                startActivityForResult(new Intent(this, LoginActivity.class), 100);
            }
        });
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<Goods>(R.layout.list_item_goods, null) {
            @Override
            protected void convert(BaseViewHolder helper, Goods item) {
                // Registers the row's cart icon for child clicks, which onItemChildClick routes to
                // addCart for that single item.
                helper.addOnClickListener(R.id.iv_add_cart);
                helper.setText(R.id.tv_name, item.getName());
                SimpleDraweeView thumb = helper.getView(R.id.iv_thumb);
                thumb.setImageURI(Uri.parse(item.getThumb()));
                // The bar shows how much is sold against the target: target 100 with 30 remaining
                // gives progress 70 of 100.
                helper.setProgress(R.id.progressBar, item.getTarget() - item.getRemain(), item.getTarget());
                helper.setText(R.id.tv_target, String.format(getResources().getString(R.string.format_target), item.getTarget()));
                helper.setText(R.id.tv_remain, String.format(getResources().getString(R.string.format_remain), item.getRemain()));
                // The label is hidden when blank or equal to "一元商品"; "百元商品" gets the plain
                // background and any other label the yellow one.
                helper.setText(R.id.tv_label, item.getLabel())
                        .setVisible(R.id.tv_label, !StringUtils.isBlank(item.getLabel()) && !item.getLabel().equalsIgnoreCase("一元商品"))
                        .setBackgroundRes(R.id.tv_label, "百元商品".equalsIgnoreCase(item.getLabel()) ? R.drawable.img_index_lable : R.drawable.img_index_lable_yellow);
            }
        };
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        //上拉加载监听
        mAdapter.setOnLoadMoreListener(this);
        // Uses 15, the same page size that getData requests, so the adapter can tell when a page
        // came back short.
        mAdapter.openLoadMore(15);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                Goods goods = mAdapter.getItem(position);
                // getItem can return null for a position outside the data, so the click is ignored
                // in that case.
                if (goods != null) {
                    Intent intent = new Intent();
                    intent.putExtra("id", goods.getId());
                    intent.setClass(GoodsListActivity.this, GoodsDetailActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                switch (view.getId()) {
                    case R.id.iv_add_cart:
                        addCart(String.valueOf(mAdapter.getItem(position).getId()));
                        break;
                }
            }
        });
    }

    /**
     * 添加到购物车
     */
    private void addCart(String auction_ids) {
        // Shows a progress dialog while the request runs and dismisses it on completion or error;
        // a failed request shows no toast.
        RetrofitUtils.getInstance().create(ShoppingCartApi.class)
                .addShoppingCart(auction_ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ProgressDialogUtils.show(GoodsListActivity.this);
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
                        // The badge is re-fetched after any reply, even one whose err_code reports
                        // failure; only the toast tells the two cases apart.
                        getShoppingCartQuantity();
                        ToastUtils.getInstance().show(basePageApiModel.getErr_code() == 0 ? "加入购物车成功！" : "加入购物车失败！");
                    }
                });

    }

    @Override
    protected void getData() {
        if (category != null) {
            RetrofitUtils.getInstance().create(CategoryApi.class)
                    .getCategoryGoods(category.getId(), page, 15)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscribe());
        } else if (!StringUtils.isBlank(keywords)) {
            RetrofitUtils.getInstance().create(SearchApi.class)
                    .searchByAuctions(keywords, page, 15)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscribe());
        } else {
            RetrofitUtils.getInstance().create(CategoryApi.class)
                    .getRecommendGoods(page, 15)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscribe());
        }
    }

    /**
     * Shared by all three sources, so paging, the empty view and the goods count behave the same
     * in every mode.
     */
    private class MySubscribe extends Subscriber<ApiModel<BasePage<Goods>>> {

        @Override
        public void onCompleted() {
            swipeLayout.setRefreshing(false);
            // The count is the number of rows loaded so far, so it grows as more pages are loaded.
            tvGoodsNum.setText(String.format(getResources().getString(R.string.format_sum_goods), mAdapter.getData().size()));
        }

        @Override
        public void onError(Throwable e) {
            swipeLayout.setRefreshing(false);
            // After a failure the count reads 0, even if earlier pages are still shown.
            tvGoodsNum.setText(String.format(getResources().getString(R.string.format_sum_goods), 0));
        }

        @Override
        public void onNext(ApiModel<BasePage<Goods>> basePageApiModel) {
            // Hides the add-all button when the server reports no matching goods at all.
            tvAddCart.setVisibility(basePageApiModel.getResult().getTotal() == 0 ? View.GONE : View.VISIBLE);
            // Page 1 replaces the rows, which covers both the first load and a pull-to-refresh;
            // the empty view is attached only then.
            if (page == 1) {
                mAdapter.setEmptyView(LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.empty_view, (ViewGroup) rvList.getParent(), false));
                mAdapter.setNewData(basePageApiModel.getResult().getData());
            } else {
                mAdapter.addData(basePageApiModel.getResult().getData());
            }
            // With total_pages 3, the reply for page 3 calls loadComplete so no further page is
            // requested.
            if (basePageApiModel.getResult().getTotal_pages() <= page) {//即：当前页码和总页数相等时，禁用加载更多功能。
                mAdapter.loadComplete();
            }
        }
    }

    /**
     * 获取购物车数量
     */
    private void getShoppingCartQuantity() {
        // Skipped entirely when logged out, so the badge keeps its layout state.
        if (LoginHelper.isLogin()) {
            RetrofitUtils.getInstance().create(ShoppingCartApi.class)
                    .getShoppingCartQuantity()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel<Integer>>() {
                        @Override
                        public void onCompleted() {

                        }

                        // Errors are ignored and the badge keeps whatever it last showed.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(ApiModel<Integer> basePageApiModel) {
                            // A non-zero err_code hides the badge instead of showing a stale or
                            // empty count.
                            if (basePageApiModel.getErr_code() == 0) {
                                tvCartNum.setVisibility(View.VISIBLE);
                                tvCartNum.setText(String.valueOf(basePageApiModel.getResult()));
                            } else {
                                tvCartNum.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 501) {
            getShoppingCartQuantity();
        }
    }
}
