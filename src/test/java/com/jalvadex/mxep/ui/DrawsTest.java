/*
 * Checks the draw screens under Robolectric: the announce tab and a draw's detail counting down to
 * the winner, paged past results and participation records, share orders, and the resale mall. It
 * uses helpers from GoodsTest to buy goods and read their details. Tests fill periods as fixed
 * members and move two clocks separately. The main-looper clock is moved with idle until a
 * countdown shows drawing; only then is the server moved past the draw with advance, and idle runs
 * again so the app reloads. Server truth is read through blocking calls with ok and compared with
 * what the screens show after settle.
 */
package com.jalvadex.mxep.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.Address;
import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.auction.AuctionDetailBean;
import com.jalvadex.mxep.model.order.RewardBean;
import com.jalvadex.mxep.network.apis.AddressApi;
import com.jalvadex.mxep.network.apis.AuctionApi;
import com.jalvadex.mxep.network.apis.GoodsApi;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.network.apis.OrderApi;
import com.jalvadex.mxep.network.apis.ShareApi;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.ui.cart.JoinDialogFragment;
import com.jalvadex.mxep.ui.goods.AnnounceDetailActivity;
import com.jalvadex.mxep.ui.goods.AnnouncedActivity;
import com.jalvadex.mxep.ui.goods.ConfrimOrderActivity;
import com.jalvadex.mxep.ui.goods.GoodsDetailActivity;
import com.jalvadex.mxep.ui.goods.RecordListActivity;
import com.jalvadex.mxep.ui.mine.SnatchDetailActivity;
import com.jalvadex.mxep.ui.resale.ResaleDetailActivity;
import com.jalvadex.mxep.ui.resale.ResaleListActivity;
import com.jalvadex.mxep.ui.share.ShareOrderDetailActivity;
import com.jalvadex.mxep.ui.share.ShareOrderListActivity;
import com.jalvadex.mxep.ui.winning.WinningActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static com.jalvadex.mxep.AppTestSupport.server;
import static com.jalvadex.mxep.AppTestSupport.settle;
import static com.jalvadex.mxep.AppTestSupport.tap;
import static com.jalvadex.mxep.AppTestSupport.tapRow;
import static com.jalvadex.mxep.AppTestSupport.visibleTexts;
import static com.jalvadex.mxep.ui.GoodsTest.DEMO;
import static com.jalvadex.mxep.ui.GoodsTest.api;
import static com.jalvadex.mxep.ui.GoodsTest.buy;
import static com.jalvadex.mxep.ui.GoodsTest.detail;
import static com.jalvadex.mxep.ui.GoodsTest.ok;
import static com.jalvadex.mxep.ui.GoodsTest.open;
import static com.jalvadex.mxep.ui.GoodsTest.started;
import static com.jalvadex.mxep.ui.GoodsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Draws (the announce tab and a draw's detail), past results, records, share orders and the resale mall. */
@RunWith(RobolectricTestRunner.class)
public class DrawsTest {
    /**
     * Member mobiles used by these tests; win logs them in with 123456.
     */
    static final String LUCKY = "13900000001", XIAOMING = "13900000002";

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void theAnnounceTabPagesTheDrawsCountsDownAFullPeriodAndShowsItsWinnerWhenTheCountdownEnds() {
        // Auction 4 is bought and the server moved 61 forward, so that period is drawn. Auction
        // 5's period is then filled and left counting down.
        buy(LUCKY, 4, 150);
        server().state().advance(61);
        Goods g = detail(5);
        buy(LUCKY, 5, g.getRemain());
        LoginHelper.logout();
        // While logged out, the announce tab still lists draws.
        MainActivity m = open(MainActivity.class, new Intent());
        tap(m.findViewById(R.id.main_tab_announce));
        RecyclerView rv = (RecyclerView) m.getSupportFragmentManager().findFragmentById(R.id.fragment_announce)
                .getView().findViewById(R.id.rv_list);
        // One second on the main looper lets the list load and the countdown start.
        idle(1);
        View row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("变频空调 1.5匹", rowText(row, R.id.tv_name));
        assertEquals("期号：" + g.getDate_sn(), rowText(row, R.id.tv_orderno1));
        // The countdown reads hh:mm:ss followed by a field of one or more digits.
        assertTrue(rowText(row, R.id.tv_count_down_timer), rowText(row, R.id.tv_count_down_timer).matches("\\d\\d:\\d\\d:\\d\\d:\\d+"));
        assertEquals(View.GONE, row.findViewById(R.id.layout_out).getVisibility());
        // Row 1 is an already drawn period that shows its winner.
        View drawn = rv.getLayoutManager().findViewByPosition(1);
        assertTrue(rowText(drawn, R.id.tv_lucky).startsWith("获奖者："));

        // The countdown must reach the drawing state before the server moves past the draw time.
        // The 4 seconds after that let the app reload the row.
        idleUntilDrawing(() -> rowText(rv.getLayoutManager().findViewByPosition(0), R.id.tv_count_down_timer));
        idle(4);
        row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_out).getVisibility());
        assertEquals("获奖者：幸运星", rowText(row, R.id.tv_lucky));
        BasePage<?> draws = ok(api(AuctionApi.class).getHistory(1, 14));
        // A first page of 14 is not the whole list, so scrollToEnd must page at least once to
        // reach the total.
        assertTrue(draws.getTotal() > 14);
        assertEquals(draws.getTotal(), scrollToEnd(rv));
    }

    @Test
    public void aDrawDetailCountsDownWithMyNumbersThenShowsTheWinnerAndLeadsToTheNewPeriod() {
        Goods g = detail(6);
        buy(DEMO, 6, g.getRemain());
        // After filling auction 6's period as DEMO, the cart is changed before the detail opens.
        ok(api(ShoppingCartApi.class).setIncrease(2, 1));
        // The server's own view of DEMO's share in this period, compared with the screen below.
        AuctionDetailBean mine = ok(api(AuctionApi.class).getAuctionDetail(6, g.getAuction_date_id()));
        AnnounceDetailActivity d = open(AnnounceDetailActivity.class,
                new Intent().putExtra("auction_id", 6).putExtra("auction_date_id", g.getAuction_date_id()));
        idle(1);
        List<String> texts = visibleTexts(d);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("足金吊坠 5g", "期号：" + g.getDate_sn(),
                "您参与了" + mine.getJoined_count() + "人次", "梦想家", "1")));
        assertTrue(text(d, R.id.tv_count_down_timer).matches("揭晓倒计时 \\d\\d:\\d\\d:\\d\\d:\\d+"));
        tap(d.findViewById(R.id.tv_show_sn));
        JoinDialogFragment dialog = (JoinDialogFragment) d.getSupportFragmentManager()
                .findFragmentByTag(SnatchDetailActivity.class.getSimpleName());
        // The number dialog shows one cell per number the server holds for DEMO.
        assertEquals(mine.getSns().size(), ((GridView) dialog.getView().findViewById(R.id.gv_sns)).getAdapter().getCount());
        dialog.dismiss();
        settle();

        assertEquals("http://weixin.shop.example/#winningRemark",
                started(d, R.id.btn_indiana_rules, BrowserActivity.class).getStringExtra("url"));
        Intent past = started(d, R.id.layout_to_announce, AnnouncedActivity.class);
        assertEquals(6, past.getIntExtra("auctionId", 0));
        assertEquals(2, past.getIntExtra("status", 0));
        assertEquals(6, started(d, R.id.layout_show_order_share, ShareOrderListActivity.class).getIntExtra("auctionId", 0));
        assertEquals(g.getAuction_date_id(), started(d, R.id.layout_participation_records, RecordListActivity.class)
                .getIntExtra("auction_date_id", 0));
        // Each link is tapped and its started Intent checked; layout_cart leads to the main
        // screen's tab 3.
        assertEquals(3, started(d, R.id.layout_cart, MainActivity.class).getIntExtra("currentItem", 0));

        idleUntilDrawing(() -> text(d, R.id.tv_count_down_timer));
        idle(4);
        AuctionDetailBean result = ok(api(AuctionApi.class).getAuctionDetail(6, g.getAuction_date_id()));
        texts = visibleTexts(d);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("获奖者：" + result.getWinner(),
                "本期参与：" + result.getWinner_joined_count() + "人次", "揭晓时间：" + result.getReward_time())));
        // After the draw, the countdown block is hidden and the go button opens the goods detail
        // of auction 6.
        assertEquals(View.GONE, d.findViewById(R.id.layout_announceing).getVisibility());
        assertEquals(6, started(d, R.id.btn_go, GoodsDetailActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void aDrawDetailCountsDownInAHalfHourZoneAndIsNotReloadedOnceLeft() {
        Goods g = detail(6);
        buy(DEMO, 6, g.getRemain());
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata has a half-hour offset. The countdown must still read under a minute, so
        // the zone does not shift the remaining time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ActivityController<AnnounceDetailActivity> c = Robolectric.buildActivity(AnnounceDetailActivity.class,
                    new Intent().putExtra("auction_id", 6).putExtra("auction_date_id", g.getAuction_date_id())).setup();
            idle(1);
            AnnounceDetailActivity d = c.get();
            assertTrue(text(d, R.id.tv_count_down_timer), text(d, R.id.tv_count_down_timer).matches("揭晓倒计时 00:00:[0-5]\\d:\\d+"));
            // left in the 3 s between the end of the countdown and the reload
            idleUntilDrawing(() -> text(d, R.id.tv_count_down_timer));
            // The activity is left and destroyed before the reload is due. After 4 more seconds
            // the drawing block still shows, so no reload ran on the finished screen.
            tap(d.findViewById(R.id.btn_back));
            c.pause().stop().destroy();
            idle(4);
            assertEquals(View.VISIBLE, d.findViewById(R.id.layout_announceing).getVisibility());
        } finally {
            // Restores the default zone even when an assertion fails, because the default is
            // global to the JVM.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pastResultsAndParticipationRecordsLoadTheirNextPagesWhenScrolledToTheEnd() {
        buy(XIAOMING, 4, 160);
        // If fewer than 16 remain in auction 3's period, it is filled first. The 16 single buys
        // below then all land in one period, whose id is read next.
        if (detail(3).getRemain() < 16) buy(XIAOMING, 3, detail(3).getRemain());
        int period = detail(3).getAuction_date_id();
        // 16 records for one period make more than one page of 15.
        for (int i = 0; i < 16; i++) buy(XIAOMING, 3, 1);
        server().state().advance(61);
        LoginHelper.logout();

        BasePage<?> past = ok(api(GoodsApi.class).getAuctionHistory(4, 1, 15));
        assertTrue(past.getTotal() > 15);
        // scrollToEnd must reach exactly the server total on each list.
        assertEquals(past.getTotal(), scrollToEnd(list(open(AnnouncedActivity.class, new Intent().putExtra("auctionId", 4)))));
        BasePage<?> records = ok(api(GoodsApi.class).getAuctionRecords(period, 1, 15));
        assertTrue(records.getTotal() > 15);
        assertEquals(records.getTotal(), scrollToEnd(list(open(RecordListActivity.class, new Intent().putExtra("auction_date_id", period)))));
    }

    @Test
    public void shareOrdersOfAnAuctionAndMineOpenTheirDetailAndTheCameraMenuOpensMyPrizes() {
        RewardBean prize = win(XIAOMING, 4);
        Map<String, Object> address = new HashMap<>();
        address.put("consignee", "小明");
        address.put("mobile", XIAOMING);
        address.put("province_id", 110000);
        address.put("city_id", 110100);
        address.put("district_id", 110101);
        address.put("street", "长安街1号");
        // An address is needed to receive the prize. The order then goes through receive, ship,
        // receipt and share on the server, in that order.
        ok(api(AddressApi.class).addAddresses(address));
        BasePage<Address> addresses = ok(api(AddressApi.class).getAddress(1, 10));
        ok(api(OrderApi.class).rewardReceive(prize.getOrder_id(), addresses.getData().get(0).getId()));
        server().state().ship(prize.getOrder_id());
        ok(api(MineApi.class).receiptByOrder(prize.getOrder_id()));
        ok(api(ShareApi.class).addShare(prize.getOrder_id(), "手环很好用", server().baseUrl() + "files/seed-share.png"));
        List<String> row = Arrays.asList("小明", "智能手环", "期号：" + prize.getDate_sn(), "手环很好用");

        // While logged in, the showMine list holds the share; after logout the same row is listed
        // by auction.
        assertTrue(visibleTexts(open(ShareOrderListActivity.class, new Intent().putExtra("showMine", true))).containsAll(row));
        LoginHelper.logout();
        ShareOrderListActivity list = open(ShareOrderListActivity.class, new Intent().putExtra("auctionId", 4));
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).containsAll(row));
        tapRow(list(list), 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ShareOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(visibleTexts(open(ShareOrderDetailActivity.class, next)).containsAll(row));

        // The first menu item opens the prizes screen.
        shadowOf(list).clickMenuItem(Menu.FIRST);
        assertEquals(WinningActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aResoldPrizeIsInTheResaleMallWithItsCountdownAndBuyingItOpensTheOrder() {
        RewardBean prize = win(LUCKY, 2);
        // Puts the prize up for resale, and the demo member then browses it.
        ok(api(OrderApi.class).rewardByResale(prize.getOrder_id(), "lucky@example.com", 8, 1, "幸运星", 1));
        AppTestSupport.loginDemo();
        ResaleListActivity list = open(ResaleListActivity.class, new Intent());
        // ¥159.20 plus the 39.80 saving is 199.00, the full price of goods 2.
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).containsAll(Arrays.asList("无线蓝牙耳机", "¥159.20", "省39.80元")));
        tapRow(list(list), 0);
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ResaleDetailActivity.class.getName(), next.getComponent().getClassName());

        ResaleDetailActivity d = open(ResaleDetailActivity.class, next);
        idle(1);
        assertTrue(visibleTexts(d).toString(), visibleTexts(d).containsAll(Arrays.asList("无线蓝牙耳机", "¥159.20")));
        // Remaining time reads 2 days 23 hours, with the minute field starting with 5.
        assertTrue(text(d, R.id.tv_count_down_timer).startsWith("剩余2天23时5"));
        Goods goods = (Goods) started(d, R.id.btn_now_buy, ConfrimOrderActivity.class).getSerializableExtra("Goods");
        assertEquals("无线蓝牙耳机", goods.getName());
        // The Goods handed to the order screen carries a goods id above 6.
        assertTrue(goods.getGoods_id() > 6);
    }

    @Test
    public void aResaleWhoseDetailFailedToLoadIgnoresShareAndBuy() {
        // The next resale request fails, so the detail has no data. Tapping share and buy must
        // start nothing and must not close the screen.
        server().failNext("resales/", 500);
        ResaleDetailActivity d = open(ResaleDetailActivity.class, new Intent().putExtra("resale_id", 1));
        tap(d.findViewById(R.id.iv_share));
        tap(d.findViewById(R.id.btn_now_buy));
        assertNull(shadowOf(d).getNextStartedActivity());
        assertFalse(d.isFinishing());
    }

    // ---- helpers ----

    /** Lets this much of the app's time pass on the main thread, then lets what it started finish. */
    private static void idle(int seconds) {
        // Advances the main-looper clock, running posted tasks as they fall due, then settles the
        // background work they started.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        settle();
    }

    /** Lets the countdown run out (the app shows 揭晓中), then moves the server past the draw time. */
    private static void idleUntilDrawing(Supplier<String> countdown) {
        // Steps at most 61 seconds. The assertion after the loop fails the test if the countdown
        // never reaches 揭晓中.
        for (int i = 0; i < 61 && !"揭晓中".equals(countdown.get()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        assertEquals("揭晓中", countdown.get());
        // The server is moved 61 forward only once the app shows drawing.
        server().state().advance(61);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.rv_list);
    }

    /** Scrolls the list to its end until no more rows load; answers the rows loaded. */
    private static int scrollToEnd(RecyclerView rv) {
        // Each pass scrolls to the last adapter position to trigger the next load. Passes stop
        // once one adds no data, so sizes 14, 28, 30, 30 answer 30.
        BaseQuickAdapter<?> adapter = (BaseQuickAdapter<?>) rv.getAdapter();
        int n;
        do {
            n = adapter.getData().size();
            rv.scrollToPosition(adapter.getItemCount() - 1);
            settle();
        } while (adapter.getData().size() > n);
        return n;
    }

    /** Buys the rest of an auction's period as this member until the member wins one; answers the prize. */
    private static RewardBean win(String mobile, int auctionId) {
        // Each round logs in, fills the current period, moves the server 61 forward, and checks
        // whether the newest prize is for that period. Otherwise it goes on to the next period.
        while (true) {
            AppTestSupport.login(mobile, "123456");
            Goods g = detail(auctionId);
            buy(mobile, auctionId, g.getRemain());
            server().state().advance(61);
            BasePage<RewardBean> prizes = ok(api(MineApi.class).getRewardHistory(1, 1));
            if (prizes.getData().get(0).getDate_sn().equals(g.getDate_sn())) return prizes.getData().get(0);
        }
    }
}
