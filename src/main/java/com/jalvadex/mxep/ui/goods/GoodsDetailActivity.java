/*
 * Shows the detail screen for one goods item whose id comes from the launching intent. onCreate
 * binds the views and sizes the image area. It then starts two independent requests. getData loads
 * the item, fills the views and, on success, calls initRecords for the participation list, while
 * getShoppingCartQuantity updates the cart badge. The loaded item is kept in the goods field,
 * which the click handler and several listeners read later; login-gated actions start
 * LoginActivity with request code 100, and onActivityResult reloads the item when that returns
 * result 501.
 */
package com.jalvadex.mxep.ui.goods;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.android.framework.utils.DisplayUtils;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.GoodsAdapter;
import com.jalvadex.mxep.adapter.PictureAdapter;
import com.jalvadex.mxep.controller.ShareController;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.GoodsRecordBean;
import com.jalvadex.mxep.model.UmengShareBean;
import com.jalvadex.mxep.model.auction.AuctionDetailBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.GoodsApi;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.MainActivity;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.ui.cart.JoinDialogFragment;
import com.jalvadex.mxep.ui.share.ShareOrderListActivity;
import com.jalvadex.mxep.utils.ArithUtil;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;
import com.jalvadex.mxep.widget.ListViewForScrollView;
import com.jalvadex.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoodsDetailActivity extends BaseActivity
{

    protected GoodsAdapter adapter;

    /**
     * Id of the item to load; set once in onCreate and reused by every getData call, including the
     * reload after login.
     */
    private int             id;

    @BindView(R.id.indicator)
    CirclePageIndicator     indicator;

    @BindView(R.id.listView)
    ListViewForScrollView   listView;

    @BindView(R.id.pager)
    ViewPager               pager;

    @BindView(R.id.tv_cart_num)
    TextView           tvCartNum;

    @BindView(R.id.tv_price)
    TextView           tvPrice;

    private ShareController shareController;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        // Binding must come before any use of the annotated views, such as layoutProductImages a
        // few lines below.
        ButterKnife.bind(this);
        setHideTitle();
        shareController = new ShareController(this);
        // The field's current value, 0 on a fresh instance, is the fallback when the intent
        // carries no "id" extra.
        id = getIntent().getIntExtra("id", id);
        int width = DisplayUtils.getWidth(this);
        // Height is two thirds of the screen width, truncated to int: a 1080 px wide screen gives
        // 1080 / 1.5 = 720, so the image frame keeps a 3:2 shape in exact pixels.
        int height = new Double(width / 1.5).intValue();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
        layoutProductImages.setLayoutParams(param);
        listView.setFocusable(false);
        // Both requests start at once and may finish in any order; the cart count does not depend
        // on the item.
        getData();
        getShoppingCartQuantity();
    }

    /**
     * Item from the last successful detail response, null until the first one arrives; handlers
     * read it at click time, so they always use the most recently loaded item.
     */
    Goods goods;

    @OnClick({ R.id.btn_full_price, R.id.btn_now_buy, R.id.btn_add_cart, R.id.btn_back, R.id.layout_cart, R.id.iv_share,
            R.id.layout_graphic_details, R.id.layout_to_announce, R.id.layout_show_order_share,
            R.id.layout_participation_records })
    protected void OnClick(View v)
    {
        Intent intent = new Intent();
        switch (v.getId())
        {
        case R.id.layout_participation_records:
            intent.putExtra("auction_date_id", goods.getAuction_date_id());
            intent.setClass(this, RecordListActivity.class);
            startActivity(intent);
            break;
        case R.id.layout_show_order_share:
            // The "auctionId" extra carries goods.getId(), the same id that addCart sends to the
            // cart.
            intent.putExtra("auctionId", goods.getId());
            intent.setClass(this, ShareOrderListActivity.class);
            startActivity(intent);
            break;
        case R.id.layout_to_announce:
            intent.putExtra("auctionId", goods.getId());
            intent.putExtra("status", goods.getStatus());
            intent.putExtra("date_sn", goods.getDate_sn());
            intent.setClass(this, AnnouncedActivity.class);
            startActivity(intent);
            break;
        case R.id.layout_graphic_details:
            BrowserActivity.launchDesc(this, goods.getName(), goods.getDescription());
            break;
        case R.id.btn_back:
            finish();
            break;
        case R.id.layout_cart:
            intent.setClass(this, MainActivity.class);
            // Returns to MainActivity with the extra currentItem set to 3 rather than opening a
            // cart screen directly.
            intent.putExtra("currentItem", 3);
            startActivity(intent);
            break;
        case R.id.iv_share:
        {
            // The share card uses the app name as title, the item name as text, its share_uri as
            // link target and its thumbnail as media.
            UmengShareBean bean = new UmengShareBean();
            bean.setTitle(getString(R.string.app_name));
            bean.setText(goods.getName());
            bean.setTargetUrl(goods.getShare_uri());
            bean.setMedia(goods.getThumb());
            shareController.openShare(bean);
        }
            break;
        case R.id.btn_full_price:
            // A logged-in user goes to ConfrimOrderActivity with the whole Goods object under the
            // key "Goods", the class's simple name; otherwise the login screen opens for request
            // 100.
            if (LoginHelper.isLogin())
            {
                intent.setClass(this, ConfrimOrderActivity.class);
                intent.putExtra(Goods.class.getSimpleName(), goods);
                startActivity(intent);
            }
            else
            {
                startActivityForResult(new Intent(this, LoginActivity.class), 100);
            }
            break;
        case R.id.btn_now_buy:
            // Unlike the buttons on either side, this one opens AddCartActivity without checking
            // the login state.
            intent.setClass(this, AddCartActivity.class);
            intent.putExtra(Goods.class.getSimpleName(), goods);
            startActivity(intent);
            break;
        case R.id.btn_add_cart:
            // Adding to the cart also requires a login; the request sends goods.getId().
            if (LoginHelper.isLogin())
            {
                addCart(goods.getId());
            }
            else
            {
                startActivityForResult(new Intent(this, LoginActivity.class), 100);
            }
            break;
        default:
            break;
        }
    }

    @BindView(R.id.btn_back)
    ImageView btnBack;

    @BindView(R.id.layout_join)

    LinearLayout layoutJoin;

    @BindView(R.id.layout_product_images)
    FrameLayout  layoutProductImages;

    @BindView(R.id.layout_support_buy)
    LinearLayout  layoutSupportBuy;
    @BindView(R.id.pb_progressbar)
    ProgressBar   pbProgressbar;

    @BindView(R.id.tv_date_sn)
    TextView tvDateSn;

    @BindView(R.id.tv_goods_price)
    TextView tvGoodsPrice;

    @BindView(R.id.tv_join_sn)
    TextView tvJoinSn;

    @BindView(R.id.tv_joined_count)

    TextView tvJoinedCount;

    @BindView(R.id.tv_login)
    TextView tvLogin;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.tv_remain)
    TextView tvRemain;
    @BindView(R.id.tv_reward_time)
    TextView tvRewardTime;
    @BindView(R.id.tv_show_sn)
    TextView tvShowSn;

    @BindView(R.id.tv_target)
    TextView tvTarget;

    @Override
    protected void getData()
    {
        super.getData();
        RetrofitUtils.getInstance()
                .create(GoodsApi.class)
                .getGoodsDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<Goods>>()
                {

                    @Override
                    public void onCompleted()
                    {
                        // Runs after onNext when the stream ends normally, never after onError; it
                        // hides layoutMain, which comes from BaseActivity.
                        layoutMain.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        showEmptyView();
                    }

                    @Override
                    public void onNext(ApiModel<Goods> goodsApiModel)
                    {
                        if (goodsApiModel.getErr_code() == 0)
                        {
                            goods = goodsApiModel.getResult();
                            // The pager and its indicator are set up only when the item has at
                            // least one picture; otherwise they are left untouched.
                            if (goods.getPictures() != null && goods.getPictures().size() > 0)
                            {
                                PictureAdapter mAdapter = new PictureAdapter(GoodsDetailActivity.this,
                                        goods.getPictures());
                                pager.setAdapter(mAdapter);
                                indicator.setViewPager(pager);
                            }
                            tvName.setText(goods.getName());
                            // The price is cut to an int before formatting, not rounded: 12.9
                            // shows as 12.
                            tvPrice.setText(String.format(getResources().getString(R.string.format_dream_momey_price),
                                    new Double(goods.getPrice()).intValue()));
                            tvDateSn.setText(
                                    String.format(getResources().getString(R.string.format_current_date_sn), goods.getDate_sn()));
                            // The bar's maximum is the target and its progress the part already
                            // taken: target 100 with remain 30 fills 70 of 100.
                            pbProgressbar.setMax(goods.getTarget());
                            pbProgressbar.setProgress(goods.getTarget() - goods.getRemain());
                            tvTarget.setText(String.format(getResources().getString(R.string.format_goods_target_num),
                                    goods.getTarget()));
                            tvRemain.setText(
                                    String.format(getResources().getString(R.string.format_remain), goods.getRemain()));

                            // The buy-support row shows only when support_buy equals 1; any other
                            // value hides it.
                            layoutSupportBuy.setVisibility(goods.getSupport_buy() == 1 ? View.VISIBLE : View.GONE);

                            // Logged-in users see their own participation; everyone else sees the
                            // login prompt.
                            if (LoginHelper.isLogin())
                            {
                                tvLogin.setVisibility(View.GONE);
                                // The join block follows joined_count here, but the sns check
                                // below can hide it again.
                                layoutJoin.setVisibility(goods.getJoined_count() > 0 ? View.VISIBLE : View.GONE);
                                if (goods.getJoined_count() > 0)

                                {
                                    List<String> sn = goods.getSns();
                                    StringBuffer strSns = new StringBuffer();
                                    // Shows at most the first three sns, each followed by a space,
                                    // e.g. "a b c ". The full list is reached through tvShowSn,
                                    // shown only when joined_count is above 3. A null list is left
                                    // to the check below.
                                    for (int i = 0; sn != null && i < sn.size() && i < 3; i++)
                                    {
                                        strSns.append(sn.get(i) + " ");
                                    }
                                    tvJoinedCount.setText(
                                            String.format(getResources().getString(R.string.format_goods_joined_count),
                                                    goods.getJoined_count()));
                                    tvJoinSn.setText(
                                            String.format(getResources().getString(R.string.format_auction_sns),
                                                    strSns.toString()));
                                    // The more-link appears only past three entries, matching the
                                    // three shown in tvJoinSn.
                                    tvShowSn.setVisibility(goods.getJoined_count() > 3 ? View.VISIBLE : View.GONE);
                                }
                                // Styling and the click listener are applied whether or not
                                // tvShowSn is visible; the listener reads goods when tapped, so
                                // after a reload it shows the newer item.
                                tvShowSn.setTextColor(getResources().getColor(R.color.link));
                                tvShowSn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

                                tvShowSn.setOnClickListener(v -> {
                                    // The dialog gets the name and the full sns list, not the
                                    // three-entry preview.
                                    AuctionDetailBean bean = new AuctionDetailBean();
                                    bean.setName(goods.getName());
                                    bean.setSns(goods.getSns());
                                    JoinDialogFragment fragment = JoinDialogFragment.newInstance(bean);
                                    fragment.show(getSupportFragmentManager(),
                                            GoodsDetailActivity.class.getSimpleName());
                                });

                                // A null or empty sns list wins over joined_count: the prompt text
                                // replaces the join block even when joined_count is positive.
                                if (goods.getSns() == null || goods.getSns().size() == 0)
                                {
                                    tvLogin.setText("您还未参与，试一下，万一中了呢？");
                                    tvLogin.setVisibility(View.VISIBLE);
                                    layoutJoin.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                tvLogin.setVisibility(View.VISIBLE);
                                layoutJoin.setVisibility(View.GONE);
                                // Login state is checked again on tap because it can change after
                                // the listener is set; a login that returns result 501 reloads the
                                // item through onActivityResult.
                                tvLogin.setOnClickListener(v -> {
                                    if (!LoginHelper.isLogin())
                                    {
                                        startActivityForResult(new Intent(GoodsDetailActivity.this, LoginActivity.class),
                                                100);
                                    }
                                });
                            }

                            // The goods price goes through ArithUtil.formatPrice before the
                            // currency format is applied.
                            tvGoodsPrice.setText(
                                    String.format(getResources().getString(R.string.format_cny_str),
                                            ArithUtil.formatPrice(goods.getGoods_price())));
                            // A blank begin_time becomes an empty string, so the format never
                            // prints "null" for a missing time.
                            tvRewardTime.setText(
                                    String.format(getResources().getString(R.string.format_goods_reward_time),
                                            StringUtils.isBlank(goods.getBegin_time()) ? "" : goods.getBegin_time()));
                            initRecords();
                        }
                        else
                        {
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        showLoadingView();
                    }

                });
    }

    /**
     * Fills the participation list for the current item's auction_date_id, requesting with
     * arguments 1 and 15. It reads goods, so it must run after goods is set, which is why only
     * getData's success path calls it. Request errors are ignored, and a failed or empty result
     * leaves the list as it was.
     */
    void initRecords()
    {
        RetrofitUtils.getInstance()
                .create(GoodsApi.class)
                .getAuctionRecords(goods.getAuction_date_id(), 1, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<BasePage<GoodsRecordBean>>>()
                {

                    @Override
                    public void onCompleted()
                    {
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                    }

                    @Override
                    public void onNext(ApiModel<BasePage<GoodsRecordBean>> basePageApiModel)
                    {
                        // The list is replaced only when err_code is 0 and the returned page holds
                        // at least one record.
                        if (basePageApiModel.getErr_code() == 0 && basePageApiModel.getResult() != null
                                && basePageApiModel.getResult().getData().size() > 0)
                        {

                            // A new local adapter, separate from the adapter field, is built for
                            // each successful response.
                            QuickAdapter<GoodsRecordBean> adapter = new QuickAdapter<GoodsRecordBean>(
                                    GoodsDetailActivity.this, R.layout.list_item_goods_record)
                            {
                                @Override
                                protected void convert(BaseAdapterHelper helper, GoodsRecordBean item)
                                {
                                    SimpleDraweeView image = helper.getView(R.id.sdv_avatar);

                                    // A blank avatar passes a null Uri instead of parsing an empty
                                    // address.
                                    image.setImageURI(StringUtils.isBlank(item.getAvatar()) ? null : Uri.parse(item.getAvatar()));

                                    helper.setText(R.id.tv_nickname, item.getNickname());
                                    // Each row shows the record's joined_count and joined_time
                                    // through one format string.
                                    helper.setText(R.id.tv_joined,
                                            String.format(
                                                    getResources().getString(R.string.format_goods_joined_count_time),
                                                    item.getJoined_count(), item.getJoined_time()));
                                }
                            };
                            adapter.addAll(basePageApiModel.getResult().getData());
                            listView.setAdapter(adapter);

                        }
                    }
                });
    }

    /**
     * Adds one auction to the cart, sending its id as a string. A progress dialog shows from
     * onStart until completion or error. Whatever err_code comes back, the cart count is fetched
     * again, and the toast picks its message by whether err_code is 0.
     */
    private void addCart(int auction_ids)
    {
        RetrofitUtils.getInstance()
                .create(ShoppingCartApi.class)
                .addShoppingCart(String.valueOf(auction_ids))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>()
                {

                    @Override
                    public void onCompleted()
                    {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onNext(ApiModel basePageApiModel)
                    {
                        // The badge is refreshed before the toast and regardless of outcome, so it
                        // always shows the server's current count.
                        getShoppingCartQuantity();
                        ToastUtils.getInstance()
                                .show(basePageApiModel.getErr_code() == 0 ? "加入购物车成功！" : "加入购物车失败！");
                    }

                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        ProgressDialogUtils.show(GoodsDetailActivity.this);
                    }

                });
    }

    /**
     * Updates the cart badge only for a logged-in user; otherwise no request is made and the badge
     * keeps its layout state. The count shows when above 0 and hides when it is 0 or when err_code
     * is non-zero. Request errors change nothing.
     */
    private void getShoppingCartQuantity()
    {
        if (LoginHelper.isLogin())
        {

            RetrofitUtils.getInstance()
                    .create(ShoppingCartApi.class)
                    .getShoppingCartQuantity()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel<Integer>>()
                    {
                        @Override
                        public void onCompleted()
                        {
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                        }

                        @Override
                        public void onNext(ApiModel<Integer> basePageApiModel)
                        {
                            if (basePageApiModel.getErr_code() == 0)
                            {
                                tvCartNum.setVisibility(basePageApiModel.getResult().intValue() > 0 ? View.VISIBLE
                                        : View.GONE);
                                // Text is set even when the badge is hidden, e.g. "0" for an empty
                                // cart.
                                tvCartNum.setText(String.valueOf(basePageApiModel.getResult()));
                            }
                            else
                            {
                                tvCartNum.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from a login screen started with code 100 and ending with result 501
        // reloads the item; any other result, including a cancel, leaves the screen as it is.
        if (requestCode == 100 && resultCode == 501)
        {
            getData();
        }
    }
}
