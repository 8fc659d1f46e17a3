/*
 * Common screen shell. It installs a toolbar and title bar, injects each subclass layout into a
 * content container, and manages loading, network-error and empty-data overlays that are inflated
 * from ViewStubs on first use. Subclasses call setContentView after super.onCreate, implement
 * getData, and page through results with page, which onRefresh resets to 1 and onLoadMoreRequested
 * increments. Leaving through the back icon or home arrow sets result code 500 and first opens
 * MainActivity when MXEPApplication.isOpenMain is false. The activity is registered with
 * ActivityStackControlUtils from create until destroy.
 */
package com.jalvadex.mxep.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.jalvadex.android.framework.utils.ActivityStackControlUtils;
import com.jalvadex.mxep.MXEPApplication;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.ui.MainActivity;

public class BaseActivity<T> extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Current page for paging; only page 1 shows the loading overlay in loadData.
     */
    protected int page = 1;

    protected RelativeLayout layoutTitle;
    protected TextView tvBaseTitle;
    protected TextView tvBaseMenu;
    private ImageView ivBaseMenu;

    /**
     * Container of the placeholder overlays. It is hidden once data arrives and made visible again
     * by each show*View call.
     */
    public LinearLayout layoutMain;
    private LinearLayout layoutContent;
    private View loadingView;
    private View networkView;
    protected Toolbar toolbar;
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
        // Goes through the override below to the framework, and must run before the findViewById
        // calls, which look up views in this base layout.
        setContentView(R.layout.activity_base);
        ActivityStackControlUtils.add(this);
        initToolbar();
        layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
        tvBaseTitle = (TextView) findViewById(R.id.tv_title);
        tvBaseMenu = (TextView) findViewById(R.id.tv_meun);
        ivBaseMenu = (ImageView) findViewById(R.id.iv_meun);
        layoutMain = (LinearLayout) findViewById(R.id.layout_main);
        layoutContent = (LinearLayout) findViewById(R.id.content_layout);

        // Both the back icon and the toolbar home item set result code 500 and then call
        // closeActivity.
        findViewById(R.id.iv_back).setOnClickListener((view) -> {
            setResult(500);
            closeActivity();
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.selector_btn_back);
        }
    }

    public void loadData() {
        if (page == 1) {
            showLoadingView();
        }
    }

    public void showLoadingView() {
        layoutMain.setVisibility(View.VISIBLE);
        // The first call inflates the stub, which replaces it in the layout, so later calls reuse
        // loadingView and only toggle visibility. The retry click listener is attached only on
        // this reuse path.
        if (loadingView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.stub_loading);
            loadingView = viewStub.inflate();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setOnClickListener(v -> onRefresh());
        }
        if (networkView != null) {
            networkView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void showNetworkView() {
        layoutMain.setVisibility(View.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (networkView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.stub_network);
            networkView = viewStub.inflate();
        } else {
            networkView.setVisibility(View.VISIBLE);
            networkView.setOnClickListener(v -> onRefresh());
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    public void showEmptyView() {
        layoutMain.setVisibility(View.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (networkView != null) {
            networkView.setVisibility(View.GONE);
        }
        if (noDataView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.stub_data);
            noDataView = viewStub.inflate();
        } else {
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setOnClickListener(v -> onRefresh());
        }
    }

    /**
     * Ends a refresh. For example, 0 items shows the empty overlay, while 12 items hide the whole
     * overlay container so the content shows.
     */
    protected void onRefreshComplete(int listSize) {
        if (listSize == 0) {
            showEmptyView();
        } else {
            layoutMain.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(500);
                closeActivity();
                break;
        }
        // Returns true for every item, so the event counts as handled even for ids other than
        // home.
        return true;
    }

    @Override
    public void setContentView(int resId) {
        // Only the base layout goes to the framework. Any other layout is inflated into
        // content_layout, so a subclass must call this after super.onCreate or layoutContent is
        // still null.
        if (R.layout.activity_base == resId) {
            super.setContentView(resId);
        } else {
            View view = LayoutInflater.from(this).inflate(resId, null);
            layoutContent.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Binding after the view is added lets ButterKnife resolve the subclass's annotated
            // fields in the combined hierarchy.
            ButterKnife.bind(this);
        }
    }


    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        tvBaseTitle.setText(titleId);
        toolbar.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        tvBaseTitle.setText(title);
        toolbar.setTitle(title);
    }

    public void setHideTitle() {
        layoutTitle.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtils.remove(this);
    }

    protected void closeActivity() {
        // When the main screen is not open, it is started before this one finishes.
        if (!MXEPApplication.isOpenMain) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        this.finish();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        getData();
    }

    /**
     * Empty hook that subclasses override to fetch the page held in page. onRefresh and
     * onLoadMoreRequested set page first and then call it.
     */
    protected void getData() {
    }
}
