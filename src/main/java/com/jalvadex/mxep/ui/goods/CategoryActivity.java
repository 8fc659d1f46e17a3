/*
 * Lists product categories in pages of 15 with pull-to-refresh and load-more, and opens the goods
 * list for a tapped category. onCreate builds the adapter and click handler, wires the
 * RecyclerView with a divider, then calls getData. The request runs on an IO thread and its
 * callbacks on the main thread. The inherited page field, together with the adapter's current item
 * count, decides whether a reply replaces or extends the list and when the loading view and
 * onRefreshComplete are used. This keeps rows already on screen from being blanked during a
 * refresh.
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

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Category;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.CategoryApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.DividerItemDecoration;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商品分类
 */

public class CategoryActivity extends BaseActivity {

    @BindView(R.id.rv_list)
    RecyclerView rvList;

    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;

    private BaseQuickAdapter<Category> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        setTitle(R.string.category);

        initAdapter();
        // The activity itself handles pull-to-refresh, as it handles load-more in initAdapter.
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL,R.color.divider,1));

        getData();
    }

    private void initAdapter(){
        mAdapter = new BaseQuickAdapter<Category>(R.layout.list_item_categroy,null) {
            @Override
            protected void convert(BaseViewHolder helper, Category item) {
                SimpleDraweeView icon = helper.getView(R.id.sdv_icon);
                Uri uri = Uri.parse(item.getIcon());
                icon.setImageURI(uri);

                helper.setText(R.id.tv_name,item.getName());
            }
        };

        // The empty view is inflated against the list's parent without attaching, so it gets
        // matching layout params; it shows while the adapter has no rows.
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_view,(ViewGroup) rvList.getParent(),false));
        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.openLoadMore(15);

        // Taps are caught by a touch listener on the RecyclerView. The item is looked up in the
        // adapter by position and checked for null before use.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                Category category = mAdapter.getItem(position);
                if(category!=null){
                    Intent intent = new Intent(CategoryActivity.this, GoodsListActivity.class);
                    // The category is passed under the key "Category", its simple class name.
                    intent.putExtra(Category.class.getSimpleName(),category);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void getData() {
        RetrofitUtils.getInstance().create(CategoryApi.class)
                .getCategory(page, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<Category>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading view appears only when loading the first page with nothing
                        // listed yet, so a pull-to-refresh over existing rows keeps them visible.
                        if(page==1&&mAdapter.getData().size()==0){
                            showLoadingView();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        swipeLayout.setRefreshing(false);
                        // onRefreshComplete gets the item count after this reply has been applied,
                        // for example 0 when the first page came back empty.
                        onRefreshComplete(mAdapter.getData().size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                        // A failure reports an empty result only when nothing is shown yet; a
                        // failed refresh or load-more leaves the current rows in place.
                        if(page==1&&mAdapter.getData().size()==0) {
                            onRefreshComplete(0);
                        }
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<Category>> basePageApiModel) {

                        if(page==1) {
                            mAdapter.setNewData(basePageApiModel.getResult().getData());
                        }else{
                            mAdapter.addData(basePageApiModel.getResult().getData());
                        }
                        // With total_pages 2, the reply for page 2 closes load-more; page 1 leaves
                        // it open.
                        if(basePageApiModel.getResult().getTotal_pages()<=page){
                            mAdapter.loadComplete();
                        }
                    }
                });
    }
}
