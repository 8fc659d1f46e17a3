/*
 * Shows the outcome of a paid order: a summary with goods count and join count, the list of
 * auctions joined with their numbers, and a button to the record screen that matches the source
 * the order came from. The source and the OrderAuctionBean arrive from PaymentActivity as extras.
 * Up, back, and a return from the record screen each set result 802 and finish, which in turn
 * makes PaymentActivity finish. The stroll button opens MainActivity without finishing.
 */
package com.jalvadex.mxep.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.auction.AuctionDetailBean;
import com.jalvadex.mxep.model.shoppingcart.OrderAuctionBean;
import com.jalvadex.mxep.ui.MainActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.cart.JoinDialogFragment;
import com.jalvadex.mxep.ui.mine.RechargeActivity;
import com.jalvadex.mxep.ui.mine.SnatchActivity;
import com.jalvadex.mxep.ui.order.OrderListActivity;
import com.jalvadex.mxep.widget.ListViewForScrollView;

import java.util.List;

public class PaymentSucceedActivity extends BaseActivity {

    @BindView(R.id.tv_statistics)
    TextView tvStatistics;
    @BindView(R.id.layout_record)
    LinearLayout layoutRecord;
    @BindView(R.id.btn_go_record)
    Button btnGoRecord;
    @BindView(R.id.listView)
    ListViewForScrollView listView;


    private OrderAuctionBean orderAuctionBean;
    private int source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_succeed);
        setTitle(R.string.payment_result);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        source = intent.getIntExtra("source", source);
        orderAuctionBean = (OrderAuctionBean) intent.getSerializableExtra(OrderAuctionBean.class.getSimpleName());
        // The format string takes goods_num first and join_count second.
        tvStatistics.setText(String.format(getResources().getString(R.string.format_statistics), orderAuctionBean.getGoods_num(), orderAuctionBean.getJoin_count()));

        listView.setFocusable(false);
        initView();
        initAdapter();
    }


    private void initView() {
        // seckill, FULL_BUY and buy_log all read "购买记录", CART reads "夺宝记录" and recharge "充值记录";
        // any other source, such as 0 when the extra is missing, keeps the layout's own label.
        switch (source) {
            case PaymentActivity.seckill:
                btnGoRecord.setText("购买记录");
                break;
            case PaymentActivity.FULL_BUY:
                btnGoRecord.setText("购买记录");
                break;
            case PaymentActivity.CART:
                btnGoRecord.setText("夺宝记录");
                break;
            case PaymentActivity.recharge:
                btnGoRecord.setText("充值记录");
                break;
            case PaymentActivity.buy_log:
                btnGoRecord.setText("购买记录");
                break;
        }
        // Opens the order list for seckill, FULL_BUY and buy_log, the snatch list for CART and the
        // recharge screen for recharge, each with request 100 so that coming back closes this
        // screen; for any other source the click starts nothing.
        btnGoRecord.setOnClickListener(view -> {

            Intent intent = new Intent();
            switch (source) {
                case PaymentActivity.seckill:
                    intent.setClass(PaymentSucceedActivity.this, OrderListActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                case PaymentActivity.FULL_BUY:
                    intent.setClass(PaymentSucceedActivity.this, OrderListActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                case PaymentActivity.CART:
                    intent.setClass(PaymentSucceedActivity.this, SnatchActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                case PaymentActivity.recharge:
                    intent.setClass(PaymentSucceedActivity.this, RechargeActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                case PaymentActivity.buy_log:
                    intent.setClass(PaymentSucceedActivity.this, OrderListActivity.class);
                    startActivityForResult(intent, 100);
                    break;
            }

        });
    }

    private void initAdapter() {

        List<AuctionDetailBean> list = orderAuctionBean.getAuctions();

        // A null or empty auction list hides the whole record section instead of showing an empty
        // list.
        if (list != null && list.size() > 0) {
            QuickAdapter<AuctionDetailBean> adapter =
                    new QuickAdapter<AuctionDetailBean>(this, R.layout.list_item_participation) {
                        @Override
                        protected void convert(BaseAdapterHelper helper, AuctionDetailBean item) {

                            // Only the first two numbers are shown, joined by a space:
                            // ["1001","1002","1003"] gives "1001 1002", ["1001"] gives "1001", and
                            // no numbers leave an empty string after the label.
                            String sn = "";
                            if (item.getSns() != null && item.getSns().size() > 0) {
                                if (item.getSns().size() >= 2) {
                                    sn = item.getSns().get(0) + " " + item.getSns().get(1);
                                } else {
                                    sn = item.getSns().get(0);
                                }
                            }

                            helper.setText(R.id.tv_name, item.getName())
                                    .setText(R.id.tv_num, String.format(getResources().getString(R.string.format_people_num), item.getJoin_count()))
                                    .setText(R.id.tv_orderno, String.format(getResources().getString(R.string.format_prize_date_sn), item.getDate_sn()))
                                    .setText(R.id.tv_number, "夺宝号码：" + sn)
                                    .setText(R.id.tv_show_all, "查看全部")
                                    .setVisible(R.id.tv_show_all, item.getJoin_count() > 0)
                                    .setOnClickListener(R.id.tv_show_all, v -> {
                                        // Reachable only when join_count > 0, since the link is
                                        // hidden otherwise; the dialog is built from the clicked
                                        // item and tagged with this class's simple name.
                                        JoinDialogFragment fragment = JoinDialogFragment.newInstance(item);
                                        fragment.show(getSupportFragmentManager(), PaymentSucceedActivity.class.getSimpleName());
                                    });
                        }
                    };
            adapter.addAll(list);
            listView.setAdapter(adapter);
            layoutRecord.setVisibility(View.VISIBLE);
        } else {
            layoutRecord.setVisibility(View.GONE);
        }
    }


    @OnClick({R.id.btn_go_stroll})
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_go_stroll:
                // Opens the main screen with currentItem 0; this activity stays underneath and
                // sets no result.
                intent.setClass(PaymentSucceedActivity.this, MainActivity.class);
                intent.putExtra("currentItem", 0);
                startActivity(intent);
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Same exit as the back key, so PaymentActivity finishes too.
                setResult(802);
                finish();
                break;
        }
        // Returns true for every item, handled or not, so the superclass never sees any menu
        // selection.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first event of the back key, so holding it does not finish twice; other
        // keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            setResult(802);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from any record screen started with request 100 closes this screen with 802,
        // unwinding the payment screens together.
        if (requestCode == 100) {
            setResult(802);
            finish();
        }
    }
}
