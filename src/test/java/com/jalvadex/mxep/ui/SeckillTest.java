/*
 * Walks the flash-sale flow under Robolectric against the ApiServer that AppTestSupport.start
 * returns. It covers the section tabs and their countdown, reserving a coming sale for a prepay,
 * and buying a running one through the confirm-order, address, coupon and payment screens. Money
 * steps are checked against the server's stored member balance, which newMember sets to 1000. Each
 * screen is opened from the intent its predecessor started, and results are handed back with
 * receiveResult. The package-visible helpers call the app's Retrofit services directly, outside
 * any screen, to set up members, addresses and reservations.
 */
package com.jalvadex.mxep.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalvadex.android.framework.utils.DateUtils;
import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.Address;
import com.jalvadex.mxep.model.flashsale.FlashSaleBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.network.apis.AddressApi;
import com.jalvadex.mxep.network.apis.FlashSaleApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.address.AddressListActivity;
import com.jalvadex.mxep.ui.goods.CouponActivity;
import com.jalvadex.mxep.ui.payment.PaymentActivity;
import com.jalvadex.mxep.ui.payment.PaymentSucceedActivity;
import com.jalvadex.mxep.ui.seckill.SeckillActivity;
import com.jalvadex.mxep.ui.seckill.SeckillConfirmOrderActivity;
import com.jalvadex.mxep.ui.seckill.SeckillDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer;

import static com.jalvadex.mxep.AppTestSupport.settle;
import static com.jalvadex.mxep.AppTestSupport.tap;
import static com.jalvadex.mxep.AppTestSupport.tapChild;
import static com.jalvadex.mxep.AppTestSupport.tapRow;
import static com.jalvadex.mxep.AppTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeckillTest {
    /**
     * Set anew before each test; the money checks read member balances from its state.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.start();
    }

    @Test
    public void theRunningSectionCountsDownAndReservingAfterLoginTakesThePrepay() throws Exception {
        SeckillActivity screen = open(SeckillActivity.class, null);
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.toolbar_tab);
        // Tab positions are found by title suffix rather than by fixed index.
        int running = tab(screen, "抢购中");
        int coming = tab(screen, "即将开始");
        assertEquals(running, tabs.getSelectedTabPosition());
        // Reads the sale straight from the API to work out the expected remaining time.
        FlashSaleBean sale = api(FlashSaleApi.class).getFlashSale().toBlocking().first().getResult();
        // The remaining time is the running section's end minus the server's current_time, both
        // parsed by DateUtils.
        long left = DateUtils.parseDatetime(sale.getSections().get(running).getEnd_time()).getTime()
                - DateUtils.parseDatetime(sale.getCurrent_time()).getTime();
        TextView endTime = (TextView) screen.findViewById(R.id.tv_end_time);
        long shown = countdown(endTime);
        // Allows up to 60000 ms between the computed and the shown remaining time.
        assertEquals(left, shown, 60000);
        // Advancing the main looper by 2 s should lower the shown countdown by about 2000 ms,
        // within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown - 2000, countdown(endTime), 500);

        tabs.getTabAt(coming).select();
        settle();
        // On the coming tab the end-time label shows 即将开始 in place of a countdown.
        assertEquals("即将开始", endTime.getText().toString());
        RecyclerView list = section(screen, coming);
        int row = 0;
        // Finds the row of the named goods in the adapter; before login, tapping its button only
        // starts LoginActivity.
        while (!"变频空调 1.5匹".equals(((FlashSaleBean.SectionsBean.FlashGoodsBean) ((BaseQuickAdapter<?>) list.getAdapter()).getItem(row)).getName())) {
            row++;
        }
        tapChild(list, row, R.id.btn_operate);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // reserved earlier on another device: after the login the list shows it as reserved
        String mobile = newMember();
        // Reserves for the coming section's label through the API, as if from another device; the
        // dialog later shows 900 left of the 1000.
        api(FlashSaleApi.class).reservationFlash(4, sale.getSections().get(coming).getLabel()).toBlocking().first();
        AppTestSupport.login(mobile, "123456");
        // Delivers result code 501 for the login intent, after which the section list is looked up
        // again.
        shadowOf(screen).receiveResult(login, 501, null);
        settle();
        list = section(screen, coming);
        assertTrue(CartTest.texts(list).contains("等待抢购"));
        tapChild(list, row, R.id.btn_operate);
        // The dialog asks for a prepay of 50 against the 900 balance; confirming it brings the
        // balance to 850.
        assertEquals("预付50梦想币获取抢购权，当前余额900梦想币，确定预约吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirmDialog();
        assertEquals("获取抢购权成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(850, server.state().memberByMobile(mobile).balance, 0.001);
        TextView button = (TextView) section(screen, coming).getLayoutManager().findViewByPosition(row).findViewById(R.id.btn_operate);
        assertEquals("等待抢购", button.getText().toString());
        // Once reserved, the row's button reads 等待抢购 and is disabled.
        assertFalse(button.isEnabled());
        // the reload kept the coming tab; the running one still counts down to its own end
        tabs.getTabAt(running).select();
        settle();
        // Back on the running tab, the countdown is still within 60000 ms of the value seen
        // earlier.
        assertEquals(shown - 2000, countdown(endTime), 60000);
    }

    @Test
    public void aReservationAnsweredAfterTheUserLeftTheSaleStillTellsItsSuccess() throws Exception {
        String mobile = newMember();
        // A controller is kept so the test can pause, stop and destroy the screen itself.
        ActivityController<SeckillActivity> sale = Robolectric.buildActivity(SeckillActivity.class).setup();
        settle();
        tapChild(section(sale.get(), tab(sale.get(), "即将开始")), 0, R.id.btn_operate);
        // the server answers only once the user has left the screen
        synchronized (server.state()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the click's main-thread work so the request goes out; holding the server
            // state's monitor keeps any server code that synchronizes on it waiting.
            shadowOf(Looper.getMainLooper()).idle();
            // The screen is destroyed while the answer is still held back.
            sale.pause().stop().destroy();
        }
        // Once the monitor is released the answer arrives, and the toast still shows even though
        // the screen is gone.
        settle();
        assertEquals("获取抢购权成功！", ShadowToast.getTextOfLatestToast());
        // The reservation went through: the balance dropped from 1000 to 900.
        assertEquals(900, server.state().memberByMobile(mobile).balance, 0.001);
    }

    @Test
    public void buyingGoesFromTheDetailsThroughAddressAndCouponToPayment() throws Exception {
        String mobile = newMember();
        // Gives a 5 red packet with a 10 minimum, which the 59.00 order meets.
        server.giveCoupon(mobile, 5, 10, 30);
        // The first address becomes the default, so the confirm screen opens on 建国路1号.
        addAddress(mobile, "建国路1号");
        addAddress(mobile, "望京街2号");
        SeckillConfirmOrderActivity confirm = confirmScreen();
        List<String> texts = visibleTexts(confirm);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("北京市北京市朝阳区建国路1号", "¥59.00")));
        tap(confirm.findViewById(R.id.layout_address));
        Intent choose = shadowOf(confirm).getNextStartedActivity();
        AddressListActivity addresses = open(AddressListActivity.class, choose);
        RecyclerView rows = (RecyclerView) addresses.findViewById(R.id.rv_list);
        int row = 0;
        // Finds the second address by its street rather than assuming the list order.
        while (!"望京街2号".equals(((Address) ((BaseQuickAdapter<?>) rows.getAdapter()).getItem(row)).getStreet())) {
            row++;
        }
        tapRow(rows, row);
        // Returns the address list's result, so the confirm screen switches to 望京街2号.
        shadowOf(confirm).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        settle();

        tap(confirm.findViewById(R.id.layout_select_coupon));
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        CouponActivity coupons = open(CouponActivity.class, pick);
        tapRow((RecyclerView) coupons.findViewById(R.id.rv_list), 0);
        shadowOf(confirm).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        settle();
        texts = visibleTexts(confirm);
        // With the 5 packet applied: 59.00 − 5.00 = 54.00.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("北京市北京市朝阳区望京街2号", "-¥5.00", "¥5.00", "¥54.00")));

        tap(confirm.findViewById(R.id.btn_footer_confirm));
        PaymentActivity payment = open(PaymentActivity.class, shadowOf(confirm).getNextStartedActivity());
        assertTrue(visibleTexts(payment).contains("应付：54.00梦想币"));
        tap(payment.findViewById(R.id.btn_payment));
        assertEquals(PaymentSucceedActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        // Paying 54 out of 1000 leaves 946.
        assertEquals(946, server.state().memberByMobile(mobile).balance, 0.001);
    }

    @Test
    public void aRedPacketWhoseMinimumTheOrderMissesIsDroppedAndTheOrderStaysInView() throws Exception {
        String mobile = newMember();
        server.giveCoupon(mobile, 5, 10, 30);
        // A 20 red packet needs a 100 order, more than the 59.00 here.
        server.giveCoupon(mobile, 20, 100, 30);
        addAddress(mobile, "建国路1号");
        SeckillConfirmOrderActivity confirm = confirmScreen();
        CartTest.pickCoupon(confirm, "5元红包");
        assertTrue(visibleTexts(confirm).contains("¥54.00"));
        CartTest.pickCoupon(confirm, "20元红包");
        assertEquals("订单满100梦想币才能使用该红包", ShadowToast.getTextOfLatestToast());
        List<String> texts = visibleTexts(confirm);
        // After the refusal the earlier 5 packet is dropped too: the total is back at 59.00 and no
        // longer shows loading.
        assertTrue(texts.toString(), texts.contains("¥59.00") && !texts.contains("正在加载…") && !texts.contains("-¥5.00") && !texts.contains("¥54.00"));
    }

    @Test
    public void anOrderWithoutAnAddressIsRefusedAndThePromptOpensTheAddressPicker() throws Exception {
        String mobile = newMember();
        SeckillConfirmOrderActivity confirm = confirmScreen();
        View prompt = confirm.findViewById(R.id.tv_add_address);
        assertTrue(prompt.isShown());

        tap(confirm.findViewById(R.id.btn_footer_confirm));
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        // The refusal starts no screen and charges nothing, so the balance stays at 1000.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals(1000, server.state().memberByMobile(mobile).balance, 0.001);

        tap(prompt);
        Intent picker = shadowOf(confirm).getNextStartedActivity();
        assertEquals(AddressListActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is opened with the select extra set to true.
        assertTrue(picker.getBooleanExtra("select", false));
    }

    /** The running section's first goods, its details, then their buy button. */
    private static SeckillConfirmOrderActivity confirmScreen() {
        SeckillActivity sale = open(SeckillActivity.class, null);
        // Opens row 0 of the running section; its details must offer 立即购买.
        tapRow(section(sale, tab(sale, "抢购中")), 0);
        SeckillDetailsActivity details = open(SeckillDetailsActivity.class, shadowOf(sale).getNextStartedActivity());
        assertTrue(visibleTexts(details).contains("立即购买"));
        tap(details.findViewById(R.id.btn_buy));
        return open(SeckillConfirmOrderActivity.class, shadowOf(details).getNextStartedActivity());
    }

    private static int tab(SeckillActivity screen, String state) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        int i = 0;
        // Counts up from page 0 until a title ends with the state, so a title may carry text
        // before it.
        while (!pager.getAdapter().getPageTitle(i).toString().endsWith(state)) {
            i++;
        }
        return i;
    }

    /** The list of the section page that the pager shows at this position. */
    private static RecyclerView section(SeckillActivity screen, int position) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds the page fragment the pager made for that position.
        return (RecyclerView) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView().findViewById(R.id.rv_list);
    }

    /** The remaining time the countdown shows, in milliseconds. */
    private static long countdown(TextView view) {
        Matcher m = Pattern.compile("距结束 (\\d\\d):(\\d\\d):(\\d\\d):(\\d+)").matcher(view.getText());
        assertTrue(view.getText().toString(), m.matches());
        // Hours, minutes and seconds are turned into milliseconds, and the last group is added as
        // it stands: 01:02:03:45 gives 3723045.
        return ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000
                + Long.parseLong(m.group(4));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume to visible; settle then lets its
        // first loads finish.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    static <T> T api(Class<T> service) {
        return RetrofitUtils.getInstance().create(service);
    }

    static void confirmDialog() {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Registers a new member with 1000 dream coins and logs them in; returns the mobile. */
    static String newMember() throws Exception {
        // Builds a number from 13600000000 to 13699999999 out of the clock's microseconds taken
        // mod 10^8.
        String mobile = String.valueOf(13600000000L + System.nanoTime() / 1000 % 100000000L);
        // Requests the SMS code first, so that smsCode can read it back for registration.
        api(AccountApi.class).getCaptcha(mobile).toBlocking().first();
        api(AccountApi.class).registerV2(AppTestSupport.server().smsCode(mobile), "", mobile, "123456", "test").execute();
        AppTestSupport.server().setBalance(mobile, 1000);
        AppTestSupport.login(mobile, "123456");
        return mobile;
    }

    /** Gives the logged-in member an address in Beijing; the first one is the default. */
    static void addAddress(String mobile, String street) {
        Map<String, Object> address = new HashMap<>();
        address.put("consignee", "张三");
        address.put("mobile", mobile);
        address.put("province_id", 110000);
        address.put("city_id", 110100);
        address.put("district_id", 110105);
        address.put("street", street);
        // An error code of 0 means the server accepted the address.
        assertEquals(0, api(AddressApi.class).addAddresses(address).toBlocking().first().getErr_code());
    }
}
