/*
 * Tests the snatch-record screens and the goods-order screens under Robolectric, against the
 * server that AppTestSupport exposes. Each test creates a member and seeds purchases or orders
 * through the same Retrofit APIs the app uses (buyShares, goodsOrder, addAddress). It then shows
 * activities, taps rows or their buttons, and checks the started intents, the texts on screen and
 * the server's state. Time-driven behaviour is tested in two ways: advancing the server's state
 * clock, which makes draws happen, and real sleeps, which let on-screen countdowns tick. The list,
 * row and shown helpers read the RecyclerView in the first ViewPager page of whichever screen is
 * open.
 */
package com.jalvadex.mxep.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.Address;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.order.AuctionHistoryBean;
import com.jalvadex.mxep.model.order.GoodsHistoryBean;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AddressApi;
import com.jalvadex.mxep.network.apis.GoodsApi;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.ui.goods.AnnounceDetailActivity;
import com.jalvadex.mxep.ui.goods.GoodsDetailActivity;
import com.jalvadex.mxep.ui.mine.SnatchActivity;
import com.jalvadex.mxep.ui.mine.SnatchDetailActivity;
import com.jalvadex.mxep.ui.order.OrderDetailActivity;
import com.jalvadex.mxep.ui.order.OrderListActivity;
import com.jalvadex.mxep.ui.payment.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.jalvadex.mxep.AppTestSupport.server;
import static com.jalvadex.mxep.AppTestSupport.settle;
import static com.jalvadex.mxep.AppTestSupport.tap;
import static com.jalvadex.mxep.AppTestSupport.tapChild;
import static com.jalvadex.mxep.AppTestSupport.tapRow;
import static com.jalvadex.mxep.AppTestSupport.visibleTexts;
import static com.jalvadex.mxep.AppTestSupport.waitFor;
import static com.jalvadex.mxep.ui.MineTest.buyShares;
import static com.jalvadex.mxep.ui.MineTest.newMember;
import static com.jalvadex.mxep.ui.MineTest.show;
import static com.jalvadex.mxep.ui.MineTest.text;
import static com.jalvadex.mxep.ui.MineTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Snatch records and orders of goods, with their details. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Runs before every test, so each one calls AppTestSupport.start() before touching server() or
     * any screen.
     */
    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void snatchRecordsCountDownToTheDrawAndOpenTheirScreens() throws InterruptedException {
        String mobile = newMember(null);
        // A balance of 500 covers both purchases below.
        server().setBalance(mobile, 500);
        buyShares(3, 2, 0);
        // Buying remain(4) shares takes whatever is still open on auction 4, so that auction is
        // bought out and counts down on row 0. Auction 3 stays open with only two shares bought,
        // so it sits on row 1.
        buyShares(4, remain(4), 0);
        SnatchActivity records = show(SnatchActivity.class, null);
        RecyclerView list = list(records);
        // The test waits for the countdown text first, because the text is compared after real
        // time has passed.
        waitFor(() -> row(list, 0).toString().contains("揭晓倒计时 00:"));
        String before = row(list, 0).toString();
        Thread.sleep(300);
        settle();
        // After 300 ms of wall-clock time the row text must differ, which shows that the countdown
        // ticks rather than being drawn once.
        assertNotEquals(before, row(list, 0).toString());
        tapRow(list, 1);
        Intent goods = shadowOf(records).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(3, goods.getIntExtra("id", 0));
        // The open auction's row offers 追加, and tapping that row opens the goods screen for
        // auction 3.
        assertTrue(row(list, 1).toString(), row(list, 1).contains("追加"));

        tapChild(list, 1, R.id.tv_show_detail);
        Intent go = shadowOf(records).getNextStartedActivity();
        assertEquals(SnatchDetailActivity.class.getName(), go.getComponent().getClassName());
        SnatchDetailActivity detail = show(SnatchDetailActivity.class, go);
        List<String> texts = visibleTexts(detail);
        // 共参与1次 and 2人次 match the single purchase of two shares of auction 3.
        assertTrue(texts.toString(), texts.contains("共参与1次") && texts.contains("2人次"));
        // The record handed to the detail screen travels as a Serializable extra, keyed by the
        // bean's simple class name.
        AuctionHistoryBean bean = (AuctionHistoryBean) go.getSerializableExtra(AuctionHistoryBean.class.getSimpleName());
        assertTrue(texts.contains(bean.getName()));
        ListView rows = (ListView) detail.findViewById(R.id.listView);
        // Tapping the first row's numbers opens a dialog, and every number the server lists for
        // this order must appear among its texts.
        tap(rows.getChildAt(0).findViewById(R.id.tv_item_sns));
        List<String> numbers = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), numbers);
        for (String sn : snsOf(bean.getOrder_id())) {
            assertTrue(numbers + " lacks " + sn, numbers.toString().contains(sn));
        }

        // Advancing the server's state by 61 gets auction 4 drawn. A newly shown SnatchActivity
        // then shows a 获奖者： line on row 0.
        server().state().advance(61);
        records = show(SnatchActivity.class, null);
        RecyclerView drawn = list(records);
        assertTrue(row(drawn, 0).toString(), row(drawn, 0).toString().contains("获奖者："));
        tapRow(drawn, 0);
        Intent announce = shadowOf(records).getNextStartedActivity();
        assertEquals(AnnounceDetailActivity.class.getName(), announce.getComponent().getClassName());
        assertEquals(4, announce.getIntExtra("auction_id", 0));
        // The row's btn_operate starts a screen carrying id 4, the drawn auction.
        tapChild(drawn, 0, R.id.btn_operate);
        assertEquals(4, shadowOf(records).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void snatchCountdownsKeepTheClocksPaceWithSeveralRowsAndInAHalfHourZone() throws InterruptedException {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata has a half-hour UTC offset. The 50–60 s window asserted below checks that
        // the time left is not shifted by that offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            String mobile = newMember(null);
            server().setBalance(mobile, 500);
            buyShares(2, remain(2), 0);
            // Two bought-out auctions give two rows that count down at the same time. This
            // exercises the pace with several rows ticking.
            buyShares(4, remain(4), 0);
            RecyclerView list = list(show(SnatchActivity.class, null));
            waitFor(() -> left(list, 0) > 0 && left(list, 1) > 0);
            long start = System.currentTimeMillis();
            long before = left(list, 0);
            // The time left must be within the last minute. For example, "揭晓倒计时 00:00:58:120"
            // reads as 58120 ms.
            assertTrue(row(list, 0).toString(), before > 50000 && before <= 60000);
            Thread.sleep(1500);
            settle();
            long counted = before - left(list, 0);
            long passed = System.currentTimeMillis() - start;
            // The countdown may run at most 1.5 times the real time that passed. For example, if
            // 1600 ms passed, fewer than 2400 ms may have been counted down.
            assertTrue(counted + " ms counted in " + passed + " ms", counted < passed + passed / 2);
        } finally {
            // Restores the default zone so later tests see the usual one.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void snatchRecordsLeftWhileLoadingCloseQuietlyAndStopCounting() {
        newMember(null);
        // Snapshots the live threads so that Timer threads started by the screen can be picked out
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        List<Thread> timers = new ArrayList<>();
        // the server answers the first pages only once the screen is gone
        synchronized (server().state()) {
            ActivityController<SnatchActivity> records = Robolectric.buildActivity(SnatchActivity.class).setup();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // java.util.Timer names its threads "Timer-N" by default. So any such thread that
                // was not in the snapshot belongs to this screen.
                if (!before.contains(t) && t.getName().startsWith("Timer-")) timers.add(t);
            }
            // The whole lifecycle, down to destroy, runs while the lock is held, so the screen is
            // gone before any page request can be answered.
            records.pause().stop().destroy();
        }
        settle();
        // At least one timer must have started, or the check below would pass trivially.
        assertFalse(timers.isEmpty());
        // Every timer the screen started must end once it is destroyed and the late answers
        // arrive.
        waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void ordersAreCancelledPaidAgainReceivedAndDeletedFromTheList() {
        String mobile = newMember(null);
        server().setBalance(mobile, 1000);
        int address = addAddress();
        // Creates 15 orders of goods 2, then the tracked one. The goods-4 order that follows is
        // the newest, so it shows on row 0. That makes 17 orders in all.
        for (int i = 0; i < 15; i++) goodsOrder(address, 2, 1);
        int first = goodsOrder(address, 2, 1);
        goodsOrder(address, 4, 2);
        OrderListActivity orders = show(OrderListActivity.class, null);
        RecyclerView list = list(orders);
        // Row 0 is the goods-4 order of quantity 2, unpaid.
        assertTrue(row(list, 0).contains("待支付") && row(list, 0).contains("共2件商品，单价：¥149.0"));
        // The first page holds 15 orders, so scrolling to position 15 loads the second page, and
        // all 17 end up in the adapter.
        list.scrollToPosition(15);
        settle();
        assertEquals(17, shown(list).size());

        // a tab's list that is built again starts from page 1
        TabLayout tabs = (TabLayout) orders.findViewById(R.id.toolbar_tab);
        // Visiting the other tabs and returning to tab 0 makes tab 0's list get built again.
        for (int tab : new int[] {1, 2, 3, 0}) {
            tabs.getTabAt(tab).select();
            settle();
        }
        // The list is looked up again because the rebuilt fragment has a new view.
        list = list(orders);
        assertEquals(15, shown(list).size());
        list.scrollToPosition(15);
        settle();
        assertEquals(17, shown(list).size());

        // an action on a row reloads the list from the first page
        tapChild(list, 0, R.id.btn_cancel);
        assertTrue(row(list, 0).toString(), row(list, 0).contains("已取消") && row(list, 0).contains("删除订单"));
        // After the cancel, the list holds only the first page again: 15 items, not 17.
        assertEquals(15, shown(list).size());

        // Row 1 is the order tracked as first, the goods-2 order created just before the goods-4
        // one.
        tapChild(list, 1, R.id.btn_payment);
        Intent go = shadowOf(orders).getNextStartedActivity();
        assertEquals(5, go.getIntExtra("source", 0));
        payOn(orders, go);
        // The balance falls from 1000 to 801, because the goods-2 order costs ¥199.00 (as the
        // detail test shows): 1000 − 199 = 801.
        assertEquals(801.0, server().state().memberByMobile(mobile).balance, 0.001);
        assertTrue(row(list, 1).toString(), row(list, 1).contains("待发货"));

        tapChild(list, 0, R.id.btn_delete);
        // Deleting the cancelled order moves the paid order to the top, and the list shows one
        // page of 15 again.
        assertEquals(first, ((GoodsHistoryBean) shown(list).get(0)).getOrder_id());
        assertEquals(15, shown(list).size());

        // Once the server ships the paid order, a fresh list offers btn_receipt on it, and
        // confirming receipt shows 交易完成.
        server().state().ship(first);
        orders = show(OrderListActivity.class, null);
        list = list(orders);
        tapChild(list, 0, R.id.btn_receipt);
        assertTrue(row(list, 0).toString(), row(list, 0).contains("交易完成"));
    }

    @Test
    public void orderDetailCountsDownToPaymentAndActsOnTheOrder() {
        String mobile = newMember(null);
        server().setBalance(mobile, 1000);
        int address = addAddress();
        int cancelled = goodsOrder(address, 4, 1);
        OrderDetailActivity detail = show(OrderDetailActivity.class, new Intent().putExtra("order_id", cancelled));
        tap(detail.findViewById(R.id.btn_cancel));
        assertEquals("已取消", text(detail, R.id.tv_status));
        assertEquals("订单已关闭", text(detail, R.id.tv_pay_time));
        // The detail screen sets result code 101 after each action, including this cancel.
        assertEquals(101, shadowOf(detail).getResultCode());

        int id = goodsOrder(address, 2, 1);
        // the time left reads the same in a half-hour time zone
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            detail = show(OrderDetailActivity.class, new Intent().putExtra("order_id", id));
            List<String> texts = visibleTexts(detail);
            assertTrue(texts.toString(), texts.contains("待支付") && texts.contains("¥199.00") && texts.contains("×1"));
            // A new unpaid order shows just under 15 minutes left, and it must read the same in
            // the half-hour zone.
            assertTrue(text(detail, R.id.tv_pay_time), text(detail, R.id.tv_pay_time).startsWith("剩余支付时间 14:5"));
        } finally {
            TimeZone.setDefault(zone);
        }
        tap(detail.findViewById(R.id.btn_payment));
        payOn(detail, shadowOf(detail).getNextStartedActivity());
        assertEquals("待发货", text(detail, R.id.tv_status));
        assertEquals(101, shadowOf(detail).getResultCode());
        SystemClock.sleep(300);
        // The paid notice is checked only after another 300 ms and a settle, so it must still hold
        // after more clock time has passed.
        settle();
        assertEquals("订单已付款，请等待第三方平台发货！", text(detail, R.id.tv_pay_time));

        server().state().ship(id);
        detail = show(OrderDetailActivity.class, new Intent().putExtra("order_id", id));
        tap(detail.findViewById(R.id.btn_receipt));
        assertEquals("交易完成", text(detail, R.id.tv_status));
        assertEquals(101, shadowOf(detail).getResultCode());
        tap(detail.findViewById(R.id.btn_delete));
        // Deleting the order finishes the detail screen, still with result 101.
        assertTrue(detail.isFinishing());
        assertEquals(101, shadowOf(detail).getResultCode());
    }

    // ---- helpers ----

    /** Pays in PaymentActivity, started from this screen, then comes back from the result screen. */
    private static void payOn(Activity from, Intent go) {
        // The intent must target PaymentActivity, which is then shown and paid from.
        assertEquals(PaymentActivity.class.getName(), go.getComponent().getClassName());
        PaymentActivity pay = show(PaymentActivity.class, go);
        tap(pay.findViewById(R.id.btn_payment));
        // Tapping pay starts a further screen. Its result is fed back with code 802, after which
        // PaymentActivity must have finished.
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), 802, null);
        assertTrue(pay.isFinishing());
        // Robolectric does not deliver activity results by itself, so the payment's result code is
        // handed back to the starting screen against the original intent.
        shadowOf(from).receiveResult(go, shadowOf(pay).getResultCode(), null);
        settle();
    }

    /**
     * Answers how many shares of the auction are still open, read with a blocking call to the
     * goods-detail API.
     */
    private static int remain(int auctionId) {
        return RetrofitUtils.getInstance().create(GoodsApi.class).getGoodsDetail(auctionId).toBlocking().first().getResult().getRemain();
    }

    /** The time a snatch row counts down, in ms, as its 揭晓倒计时 shows it; 0 without one. */
    private static long left(RecyclerView list, int position) {
        for (String text : row(list, position)) {
            // Only a whole text of the form hh:mm:ss:ms counts, because matches() needs the full
            // string to fit.
            Matcher m = Pattern.compile("揭晓倒计时 (\\d\\d):(\\d\\d):(\\d\\d):(\\d+)").matcher(text);
            if (m.matches()) {
                // For example, "揭晓倒计时 00:01:02:300" gives ((0·60+1)·60+2)·1000+300 = 62300 ms.
                return ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                        + Long.parseLong(m.group(3))) * 1000 + Long.parseLong(m.group(4));
            }
        }
        // Rows that are not laid out yield no texts, so they also answer 0.
        return 0;
    }

    private static List<String> snsOf(int orderId) {
        List<String> out = new ArrayList<>();
        // Gathers the numbers of every record in the order's detail history into one list.
        RetrofitUtils.getInstance().create(MineApi.class).getAuctionDetailHistory(orderId).toBlocking().first()
                .getResult().getRecords().forEach(r -> out.addAll(r.getSns()));
        return out;
    }

    private static int addAddress() {
        AddressApi api = RetrofitUtils.getInstance().create(AddressApi.class);
        Map<String, Object> form = new HashMap<>();
        form.put("consignee", "张三");
        form.put("mobile", "13700000000");
        form.put("province_id", 110000);
        form.put("city_id", 110100);
        form.put("district_id", 110105);
        form.put("street", "建国路1号");
        api.addAddresses(form).toBlocking().first();
        List<Address> all = api.getAddress(1, 10).toBlocking().first().getResult().getData();
        // Takes the last address from the first page of ten as the one just added.
        return all.get(all.size() - 1).getId();
    }

    /** An unpaid order of goods; answers its id. */
    private static int goodsOrder(int addressId, int goodsId, int quantity) {
        ApiModel<SettlementBean> s = RetrofitUtils.getInstance().create(GoodsApi.class)
                .orderSettlement(addressId, "", goodsId, quantity).toBlocking().first();
        // A nonzero error code fails the test, with the server's message.
        assertEquals(s.getErr_msg(), 0, s.getErr_code());
        try {
            // The history is asked for one entry and that entry is taken as the new order, which
            // relies on the newest order coming first.
            return RetrofitUtils.getInstance().create(MineApi.class).getGoodsHistory(1, 1, 0).execute().body()
                    .getResult().getData().get(0).getOrder_id();
        } catch (java.io.IOException e) {
            // execute() throws a checked IOException, so it is rethrown as a test failure.
            throw new AssertionError(e);
        }
    }

    private static RecyclerView list(FragmentActivity activity) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so position 0 is the first tab's fragment.
        String tag = "android:switcher:" + R.id.viewPager + ":0";
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rv_list);
    }

    private static List<?> shown(RecyclerView list) {
        // Answers the adapter's data, which includes items that are loaded but not laid out,
        // unlike row().
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?>) list.getAdapter()).getData();
    }

    private static List<String> row(RecyclerView list, int position) {
        List<String> out = new ArrayList<>();
        // findViewByPosition answers null for a position that is not laid out, and then the list
        // stays empty.
        View row = list.getLayoutManager().findViewByPosition(position);
        if (row != null) {
            texts(row, out);
        }
        return out;
    }
}
