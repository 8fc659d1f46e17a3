/*
 * Shows a paged, pull-to-refresh list of shared order posts, either for one auction or for the
 * current user, and opens a post's detail page when a row is tapped. onCreate binds the views,
 * builds the adapter and reads the intent extras, then getData requests one page of 15 through
 * ShareApi. Each response goes to MySubscriber, which replaces the rows for page 1, appends them
 * for later pages and ends load-more once the server's page count is reached. The inherited page
 * counter is shared between getData and the subscriber, and the options menu adds a camera item
 * that opens WinningActivity.
 */
package com.jalvadex.mxep.ui.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Share;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.ShareApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.winning.WinningActivity;
import com.jalvadex.mxep.widget.GridViewForScrollView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShareOrderListActivity extends BaseActivity {

    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Auction whose posts are listed when showMine is false; stays 0 if the intent has no
     * "auctionId" extra.
     */
    private int auctionId;

    private BaseQuickAdapter<Share> mAdapter;

    /**
     * Picks which listShare overload getData calls: true lists without an auction id, false
     * filters by auctionId.
     */
    private boolean showMine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_order_list);
        ButterKnife.bind(this);
        setTitle(R.string.show_order_share);

        // The activity itself is passed as the refresh listener, so the inherited refresh handling
        // has to implement that interface.
        swipeLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is built before getData runs, so mAdapter already exists when the first
        // response reaches MySubscriber.onNext.
        initAdapter();

        Intent intent = getIntent();
        // The current field values serve as defaults, so missing extras leave auctionId at 0 and
        // showMine at false.
        auctionId = intent.getIntExtra("auctionId",auctionId);
        showMine = intent.getBooleanExtra("showMine",showMine);
        getData();
    }

    private void initAdapter() {
        // Starts with no data; rows arrive only through setNewData or addData in MySubscriber.
        mAdapter = new BaseQuickAdapter<Share>(R.layout.list_item_show_order,null) {

            @Override
            protected void convert(BaseViewHolder helper, Share item) {

                helper.setText(R.id.tv_member_name,item.getMember_name());
                helper.setText(R.id.tv_date,item.getCreate_time());
                helper.setText(R.id.tv_goods_name,item.getGoods_name());
                // Inserts the post's date_sn into the format_date_sn string resource.
                helper.setText(R.id.tv_date_sn, String.format(getResources().getString(R.string.format_date_sn),item.getDate_sn()));
                helper.setText(R.id.tv_desc,item.getDesc());

                SimpleDraweeView avatar = helper.getView(R.id.sdv_avatar);
                Uri uri = Uri.parse(item.getAvatar());
                avatar.setImageURI(uri);

                GridViewForScrollView gridView = helper.getView(R.id.gridView);
                // Each row bind creates a new QuickAdapter for its nested grid, so a recycled row
                // never keeps the previous post's pictures.
                QuickAdapter<String> adapter = new QuickAdapter<String>(ShareOrderListActivity.this,R.layout.list_item_image) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, String item) {
                        SimpleDraweeView image = helper.getView(R.id.sdv_img);
                        Uri uri = Uri.parse(item);
                        image.setImageURI(uri);
                    }
                };
                adapter.addAll(item.getPictures());
                gridView.setAdapter(adapter);
            }
        };

        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // The load-more page size of 15 matches the page size passed to listShare in getData;
        // changing one without the other would break the end-of-list detection.
        mAdapter.openLoadMore(15);

        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The Share is passed under its simple class name as the extra key, so
                // ShareOrderDetailActivity has to read the same key.
                intent.putExtra(Share.class.getSimpleName(),mAdapter.getItem(position));
                intent.setClass(ShareOrderListActivity.this, ShareOrderDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void getData() {
        if (showMine){
            RetrofitUtils.getInstance().create(ShareApi.class).listShare(page,15)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscriber());
        }else{
            RetrofitUtils.getInstance().create(ShareApi.class).listShare(auctionId,page,15)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscriber());
        }
    }

    /**
     * Shared by both request paths; runs on the main thread because of observeOn, so it can touch
     * the views and the adapter directly.
     */
    private class MySubscriber extends Subscriber<ApiModel<BasePage<Share>>>{
        @Override
        public void onCompleted() {
            swipeLayout.setRefreshing(false);
        }

        @Override
        public void onError(Throwable e) {
            // Errors only stop the refresh spinner; the rows already shown stay as they were.
            swipeLayout.setRefreshing(false);
        }

        @Override
        public void onNext(ApiModel<BasePage<Share>> basePageApiModel) {
            // Page 1 replaces the list, which covers both the first load and a pull-to-refresh
            // that starts again from page 1; later pages append.
            if (page == 1){
                mAdapter.setNewData(basePageApiModel.getResult().getData());
            }else{
                mAdapter.addData(basePageApiModel.getResult().getData());
            }
            // With total_pages 3, loading page 3 gives 3 <= 3 and load-more stops; a total of 0
            // stops it after the first page.
            if(basePageApiModel.getResult().getTotal_pages() <= page) {
                mAdapter.loadComplete();
            }
        }
    }

    @Override
         public boolean onCreateOptionsMenu(Menu menu) {

        String share = getResources().getString(R.string.share);

        // Menu.FIRST is the item id that onOptionsItemSelected matches on.
        MenuItem add = menu.add(Menu.NONE, Menu.FIRST, 0, share);

        add.setIcon(R.drawable.icon_menu_camera);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
       }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == Menu.FIRST) {
            startActivity(new Intent(this, WinningActivity.class));
        }
        // The superclass still receives every item, including the one handled above.
        return super.onOptionsItemSelected(item);
  }


}
