/*
 * Shows a paged list of resale items in a RecyclerView with pull-to-refresh and load-more,
 * requesting them from ResaleApi fifteen at a time. onCreate sets up the list and adapter and then
 * issues the first request. getData either replaces the rows (when page is 1) or appends them, and
 * it ends load-more once the server's total page count is reached. Tapping a row opens
 * ResaleDetailActivity with the item's resale_id, while the row's buy button builds a Goods from
 * the row and opens ConfrimOrderActivity.
 */
package com.jalvadex.mxep.ui.resale;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.resale.ResaleBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.ResaleApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.goods.ConfrimOrderActivity;
import com.jalvadex.mxep.utils.DividerItemDecoration;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResaleListActivity extends BaseActivity{

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;

    /**
     * 数据适配器
     */
    private BaseQuickAdapter<ResaleBean> mAdapter;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.activity_resale_list);
        setTitle(R.string.resale_mall);

        // The activity itself is the refresh listener; the spinner is turned off again in
        // getData's onCompleted and onError callbacks.
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Draws dividers between the vertical rows in the activity_bg colour.
        rvList.addItemDecoration(new DividerItemDecoration(
                this, LinearLayoutManager.VERTICAL,
                R.color.activity_bg,1));

        initAdapter();
        getData();
    }

    private void initAdapter(){
        // The adapter starts with null data and gets its rows only through setNewData or addData
        // in getData. Each row shows the thumbnail, the name, the price formatted with format_cny
        // and the saving formatted with format_save_price. It registers btn_now_buy as a child
        // click so that onItemChildClick receives it.
        mAdapter = new BaseQuickAdapter<ResaleBean>(R.layout.list_item_resale,null) {
            @Override
            protected void convert(BaseViewHolder helper, ResaleBean item) {
                SimpleDraweeView iv =  helper.getView(R.id.draweeView);
                iv.setImageURI(Uri.parse(item.getThumb()));
                helper.setText(R.id.tv_name,item.getGoods_name())
                        .setText(R.id.tv_price,String.format(getResources().getString(R.string.format_cny),item.getPrice()))
                        .setText(R.id.tv_save_money,String.format(getResources().getString(R.string.format_save_price),item.getSave_money()))
                        .addOnClickListener(R.id.btn_now_buy);
            }
        };

        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // The 15 matches the page size that getData requests; the activity itself receives the
        // load-more callbacks.
        mAdapter.openLoadMore(15);

        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The null check skips any position that has no bean.
                ResaleBean bean = mAdapter.getItem(i);
                if(bean!=null) {
                    Intent intent = new Intent();
                    intent.putExtra("resale_id", bean.getResale_id());
                    intent.setClass(ResaleListActivity.this, ResaleDetailActivity.class);
                    startActivityForResult(intent, 100);
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                Intent intent = new Intent();
                // Only btn_now_buy is handled. The Goods sent to the order screen carries just the
                // id, name and thumb, under the key of Goods' simple class name.
                ResaleBean bean = mAdapter.getItem(position);
                if(bean!=null) {
                    switch (view.getId()) {
                        case R.id.btn_now_buy: {
                            Goods goods = new Goods();
                            goods.setGoods_id(bean.getGoods_id());
                            goods.setName(bean.getGoods_name());
                            goods.setThumb(bean.getThumb());
                            intent.setClass(ResaleListActivity.this, ConfrimOrderActivity.class);
                            intent.putExtra(Goods.class.getSimpleName(), goods);
                            startActivity(intent);
                            break;
                        }
                    }
                }

            }
        });

    }


    /**
     * Requests the current page with a size of 15 on the io scheduler and delivers the response on
     * the main thread.
     */
    @Override
    protected void getData(){

        //网络请求
        RetrofitUtils.getInstance().create(ResaleApi.class)
                .getResales(page,15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<ResaleBean>>>() {
                    @Override
                    public void onCompleted() {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<ResaleBean>> basePageApiModel) {
                      // A response with a non-zero err_code is ignored and leaves the list as it
                      // was; onCompleted still stops the spinner.
                      if(basePageApiModel.getErr_code() == 0){

                          // On page 1 the empty view is installed and all rows are replaced, so
                          // earlier pages are discarded; any later page is appended.
                          if(page == 1) {
                              mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view,(ViewGroup) rvList.getParent(),false));
                              mAdapter.setNewData(basePageApiModel.getResult().getData());
                          }else{
                              mAdapter.addData(basePageApiModel.getResult().getData());
                          }

                          // With total_pages 3, a response for page 3 calls loadComplete and stops
                          // further loading, while page 2 leaves load-more open.
                          if(basePageApiModel.getResult().getTotal_pages() <= page){
                              mAdapter.loadComplete();
                          }
                      }
                    }
                });

    }

}
