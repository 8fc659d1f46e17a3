/*
 * Lets the user choose how many units of one Goods to add to the shopping cart, then sends that
 * count to ShoppingCartApi. The Goods comes from the starting Intent, keyed by the class's simple
 * name, and sets both the unit price and the upper limit. The quantity field is shared by the
 * QuantityView listener, the grid of preset amounts and the buy button: the listener updates it
 * along with the total and the grid's checked state, and the button sends it. A request without a
 * session opens LoginActivity and is retried in onActivityResult once login returns result code
 * 501.
 */
package com.jalvadex.mxep.ui.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.MainActivity;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import java.util.ArrayList;

import me.himanshusoni.quantityview.QuantityView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddCartActivity extends Activity {

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rv_money)
    RecyclerView rvMoney;
    @BindView(R.id.btn_buy)
    Button btnBuy;
    @BindView(R.id.tv_total_money)
    TextView tvTotalMoney;
    @BindView(R.id.view_goods_num)
    QuantityView viewGoodsNum;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    /**
     * Preset amounts for the quick-pick grid, filled in by initMoneyAdapter.
     */
    ArrayList<Integer> list = new ArrayList<>();
    /**
     * 默认数量为1
     */
    int quantity = 1;
    private BaseQuickAdapter mAdapter;
    private Goods goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cart);
        ButterKnife.bind(this);
        // Goods must be present in the extra, since its fields are read right away with no null
        // check.
        goods = (Goods) getIntent().getSerializableExtra(Goods.class.getSimpleName());
        viewGoodsNum.setQuantity(quantity);
        // The picker is capped at the remaining stock.
        viewGoodsNum.setMaxQuantity(goods.getRemain());
        // The price is truncated to a whole number here, as it is in every total below.
        tvPrice.setText(String.format(getResources().getString(R.string.format_dream_momey_price), new Double(goods.getPrice()).intValue()));
        tvTotalMoney.setText(String.format(getResources().getString(R.string.format_total_dream_momey), quantity * new Double(goods.getPrice()).intValue()));

        initListener();
        initMoneyAdapter();
    }

    private void initListener() {
        btnBuy.setOnClickListener(v -> {
            setQuantity(goods.getId(), quantity);
        });
        ivClose.setOnClickListener(v -> {
            finish();
        });

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        float density = dm.density;
        // Converts the screen width to dp and divides by 1.9: 1080 px at density 3 gives 360 dp,
        // then 189.47, cast to 189.
        int screenWidth = (int) (width / density / 1.9);

        viewGoodsNum.setQuantityPadding(screenWidth);
        viewGoodsNum.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int newQuantity, boolean programmatically) {
                quantity = newQuantity;
                // The total is quantity times the unit price shown above, e.g. 5 at 10 gives 50.
                tvTotalMoney.setText(String.format(getResources().getString(R.string.format_total_dream_momey), quantity * new Double(goods.getPrice()).intValue()));
                // Redraws the grid so the checked preset follows the new quantity.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLimitReached() {
                // At the limit the count is pinned to the remaining stock: with 30 left, the total
                // shows 30 times the unit price.
                quantity = goods.getRemain();
                tvTotalMoney.setText(String.format(getResources().getString(R.string.format_total_dream_momey), quantity * new Double(goods.getPrice()).intValue()));
                mAdapter.notifyDataSetChanged();
            }
        });
        viewGoodsNum.setQuantityClickListener(v -> {

        });
    }

    /**
     * The four presets in four columns fit in a single row.
     */
    private void initMoneyAdapter() {
        list.add(5);
        list.add(20);
        list.add(50);
        list.add(100);
        mAdapter = new BaseQuickAdapter<Integer>(R.layout.list_item_change_quantity, list) {
            @Override
            protected void convert(BaseViewHolder helper, Integer num) {
                // int == Integer unboxes num, so the match is by value; a preset is checked only
                // when quantity equals it exactly.
                helper.setText(R.id.cb_money, String.valueOf(num)).setChecked(R.id.cb_money, quantity == num);
                View view = helper.getView(R.id.cb_money);
                // The tap sets the count on the quantity view, not on the field directly.
                view.setOnClickListener(v -> viewGoodsNum.setQuantity(num));
            }
        };
        rvMoney.setLayoutManager(new GridLayoutManager(this, 4));
        rvMoney.setAdapter(mAdapter);
    }

    /**
     * The first argument is the goods id. The quantity parameter shadows the field and is passed
     * from it by both callers.
     */
    private void setQuantity(int auction_ids, int quantity) {
        if (LoginHelper.isLogin()) {
            RetrofitUtils.getInstance().create(ShoppingCartApi.class)
                    .setIncrease(auction_ids, quantity)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // Shown when the request starts and dismissed in onCompleted or
                            // onError, whichever ends the stream.
                            ProgressDialogUtils.show(AddCartActivity.this);
                        }

                        @Override
                        public void onCompleted() {
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ProgressDialogUtils.dismiss();
                            ToastUtils.getInstance().show("加入购物车失败！");
                        }

                        @Override
                        public void onNext(ApiModel basePageApiModel) {
                            // err_code 0 means success; any other code shows the server's err_msg
                            // and keeps this screen open.
                            if (basePageApiModel.getErr_code() == 0) {
                                Intent intent = new Intent();
                                intent.setClass(AddCartActivity.this, MainActivity.class);
                                // MainActivity receives currentItem=3. This activity stays on the
                                // back stack.
                                intent.putExtra("currentItem", 3);
                                startActivity(intent);
                            } else {
                                ToastUtils.getInstance().show(basePageApiModel.getErr_msg());
                            }
                        }
                    });
        } else {
            // Request code 100 is what onActivityResult checks before it retries.
            startActivityForResult(new Intent(this, LoginActivity.class), 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 100 with result 501 retries, using the quantity chosen before login; any other
        // result leaves the screen as it was.
        if (requestCode == 100 && resultCode == 501) {
            setQuantity(goods.getId(), quantity);
        }
    }
}
