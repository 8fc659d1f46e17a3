/*
 * Drives the cart tab, the cart and direct-buy checkouts, the coupon picker, and the payment and
 * result screens under Robolectric, against the test server from AppTestSupport. Each screen's
 * texts and the Intents it starts are checked against what the server reports afterwards through
 * the Retrofit APIs. Each test registers a fresh member with newMember and prepares server state
 * with blocking API calls. It then opens screens with open, which brings the activity to resumed
 * and settles pending work. One screen's output reaches the next by hand: started Intents are
 * opened as new activities, and result codes and Intents are fed back with receiveResult.
 */
package com.jalvadex.mxep.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.coupons.CouponModel;
import com.jalvadex.mxep.model.order.AuctionHistoryBean;
import com.jalvadex.mxep.model.order.AuctionRecordBean;
import com.jalvadex.mxep.model.order.GoodsHistoryBean;
import com.jalvadex.mxep.model.shoppingcart.CartBean;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.network.apis.AddressApi;
import com.jalvadex.mxep.network.apis.GoodsApi;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.address.AddressListActivity;
import com.jalvadex.mxep.ui.cart.ConfirmOrderActivity;
import com.jalvadex.mxep.ui.fragment.CartFragment;
import com.jalvadex.mxep.ui.goods.ConfrimOrderActivity;
import com.jalvadex.mxep.ui.goods.CouponActivity;
import com.jalvadex.mxep.ui.mine.SnatchActivity;
import com.jalvadex.mxep.ui.payment.PaymentActivity;
import com.jalvadex.mxep.ui.payment.PaymentSucceedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import static com.jalvadex.mxep.AppTestSupport.server;
import static com.jalvadex.mxep.AppTestSupport.settle;
import static com.jalvadex.mxep.AppTestSupport.tap;
import static com.jalvadex.mxep.AppTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab, the two checkouts, the coupon picker and paying from the balance. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Counter folded into the last four digits of each new member's mobile, so numbers made in one
     * run differ even when the clock part repeats.
     */
    private static int members;
    /** Rx work scheduled and not yet done: AppTestSupport.settle() misses a call whose io thread has not started. */

    @Before
    public void setUp() {
        // Runs before each test, so every newMember and API call below comes after it.
        AppTestSupport.start();
    }

    @Test
    public void cartTabListsTheLinesAndTheStepperAndItsDialogSetQuantitiesThenSettles() {
        // Two lines, auctions 2 and 4, each at quantity 1, so the footer reads 2 items and a total
        // of 2.
        newMember(0);
        cart().addShoppingCart("2,4").toBlocking().first();
        View tab = cartTab();
        assertTrue(texts(tab).containsAll(list("无线蓝牙耳机", "智能手环", "共2件商品　总计：2梦想币")));

        View first = ((RecyclerView) tab.findViewById(R.id.rv_list)).getChildAt(0);
        tap(withText(first, "+"));
        // The plus stepper on row 0 raised auction 2 from 1 to 2, which shows that row 0 is
        // auction 2.
        assertEquals(2, quantity(2));
        // Tapping the quantity text itself, now 2, opens the edit dialog instead of stepping.
        tap(withText(first, "2"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修改数量", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("5");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(5, quantity(2));
        // The total is the sum of quantities: 5 for auction 2 plus 1 for auction 4 gives 6, while
        // the item count stays 2.
        assertTrue(texts(tab).contains("共2件商品　总计：6梦想币"));

        // a change that fails frees the screen and shows the held quantity again
        server().failNext("shopping_carts/2", 500);
        tap(withText(first, "+"));
        // The progress dialog opened for the change is closed after the 500. Both the server and
        // the row keep 5.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, quantity(2));
        assertTrue(texts(((RecyclerView) tab.findViewById(R.id.rv_list)).getChildAt(0)).contains("5"));

        tap(tab.findViewById(R.id.btn_settle));
        Intent settle = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), settle.getComponent().getClassName());
        // The settle button passes every cart line, here 2, as a list under the CartBean extra;
        // cartIntent builds the same extra by hand.
        assertEquals(2, ((List<?>) settle.getSerializableExtra("CartBean")).size());
    }

    @Test
    public void editModeDeletesTheTickedLinesAfterConfirmingAndAnEmptyCartSuggestsGoodsToAdd() {
        newMember(0);
        cart().addShoppingCart("2,4").toBlocking().first();
        View tab = cartTab();
        // Edit mode swaps the settle footer for select-all and delete.
        tap(tab.findViewById(R.id.tv_edit));
        ((RecyclerView) tab.findViewById(R.id.rv_list)).getChildAt(0).findViewById(R.id.cb_selected).performClick();
        settle();
        assertTrue(texts(tab).contains("已选(1)"));
        tap(tab.findViewById(R.id.btn_delete));
        confirm();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // Only auction 4 is left, which proves the ticked row 0 was auction 2.
        assertEquals("[4]", auctionsInCart());
        assertFalse(texts(tab).contains("无线蓝牙耳机"));

        tap(tab.findViewById(R.id.tv_edit));
        // Select-all ticks the one remaining line, so delete empties the cart.
        tap(tab.findViewById(R.id.cb_all));
        tap(tab.findViewById(R.id.btn_delete));
        confirm();
        assertEquals("[]", auctionsInCart());
        assertTrue(texts(tab).contains("购物车还是空的"));
        GridView suggestions = (GridView) tab.findViewById(R.id.listEmpty);
        assertTrue(suggestions.getCount() > 0);
        // Only laid-out children are checked. Each progress label is sale_count times 100 over
        // target with integer division, so 37 sold of 150 gives 3700 / 150 = 24 and shows 24%.
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            Goods goods = (Goods) suggestions.getItemAtPosition(i);
            String percent = goods.getSale_count() * 100 / goods.getTarget() + "%";
            assertEquals(goods.getName(), percent, text(suggestions.getChildAt(i), R.id.tv_progress));
        }
        Goods suggested = (Goods) suggestions.getItemAtPosition(0);
        // Adding from a suggestion puts that goods' id into the cart, and the tab lists it without
        // a manual refresh.
        tap(suggestions.getChildAt(0).findViewById(R.id.iv_add_cart));
        assertEquals("[" + suggested.getId() + "]", auctionsInCart());
        assertTrue(texts(tab).contains(suggested.getName()));
    }

    @Test
    public void editModeCountsOnlyTheListedLinesAfterACheckoutTookTheTickedOne() {
        // Leaves auction 2 ticked, then checks it out on the server and adds auction 4. After
        // refreshData, the selected count must start at 0 and select-all must reach 1, not
        // counting the ticked line that is gone.
        newMember(0);
        cart().addShoppingCart("2").toBlocking().first();
        View tab = cartTab();
        tap(tab.findViewById(R.id.tv_edit));
        ((RecyclerView) tab.findViewById(R.id.rv_list)).getChildAt(0).findViewById(R.id.cb_selected).performClick();
        tap(tab.findViewById(R.id.tv_edit));
        // Settling with 0 empties the cart on the server while the tab still holds its old tick.
        cart().doSettlement(0).toBlocking().first();
        cart().addShoppingCart("4").toBlocking().first();
        ((CartFragment) ((MainActivity) tab.getContext()).getSupportFragmentManager().findFragmentById(R.id.fragment_cart)).refreshData();
        settle();
        tap(tab.findViewById(R.id.tv_edit));
        assertTrue(texts(tab).contains("已选(0)"));
        tap(tab.findViewById(R.id.cb_all));
        assertTrue(texts(tab).contains("已选(1)"));
        assertTrue(((CheckBox) ((RecyclerView) tab.findViewById(R.id.rv_list)).getChildAt(0).findViewById(R.id.cb_selected)).isChecked());
    }

    @Test
    public void cartCheckoutWithAPickedCouponOpensPayment() {
        String mobile = newMember(0);
        // As the titles and toasts below show, this coupon takes 5 off an order of at least 10.
        server().giveCoupon(mobile, 5, 10, 30);
        cart().addShoppingCart("2,4").toBlocking().first();
        // Auction 2 at 12 and auction 4 at 1 make 13 in all, so the order shows ¥13.00.
        cart().setQuantity(2, 2, 12).toBlocking().first();
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, cartIntent());
        assertTrue(texts(confirm).containsAll(list("共2件商品", "12人次", "1人次", "¥13.00")));

        pickCoupon(confirm, "5元红包");
        // 13 minus the 5 coupon leaves ¥8.00, the same need_pay that is handed to payment.
        assertTrue(texts(confirm).containsAll(list("-¥5.00", "¥8.00")));
        tap(confirm.findViewById(R.id.btn_footer_confirm));
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PaymentActivity.CART, pay.getIntExtra("source", 0));
        assertEquals(8.0, ((SettlementBean) pay.getSerializableExtra("SettlementBean")).getNeed_pay(), 0);
        // The checkout sets result 101 and finishes. The server has by then emptied the cart and
        // spent the coupon.
        assertEquals(101, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
        assertEquals("[]", auctionsInCart());
        assertEquals(0, coupons().size());
    }

    @Test
    public void aCouponThatDoesNotApplyAnswers10000AndIsDroppedFromTheCheckout() {
        String mobile = newMember(0);
        server().giveCoupon(mobile, 1, 2, 30);
        server().giveCoupon(mobile, 5, 10, 30);
        // The total is 2 (two lines at 1), so the 1-off coupon with minimum 2 applies and shows
        // ¥1.00 off.
        cart().addShoppingCart("2,4").toBlocking().first();
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, cartIntent());
        pickCoupon(confirm, "1元红包");
        assertTrue(texts(confirm).contains("-¥1.00"));

        pickCoupon(confirm, "5元红包");
        // The 5 coupon needs 10. Refusing it also drops the 1 coupon already applied, leaving
        // ¥2.00 to pay and ¥0.00 off.
        assertEquals("订单满10梦想币才能使用该红包", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(confirm).contains("-¥1.00"));
        assertTrue(texts(confirm).containsAll(list("¥2.00", "¥0.00")));
        tap(confirm.findViewById(R.id.btn_footer_confirm));
        SettlementBean order = (SettlementBean) shadowOf(confirm).getNextStartedActivity().getSerializableExtra("SettlementBean");
        assertEquals(2.0, order.getNeed_pay(), 0);
        assertEquals(0.0, order.getCoupon_free_money(), 0);
        // Neither coupon was spent by the order.
        assertEquals(2, coupons().size());
    }

    @Test
    public void buyingOutrightAsksForAnAddressAndKeepsThePickedOneWithQuantityAndCoupon() throws Exception {
        String mobile = newMember(0);
        server().giveCoupon(mobile, 5, 10, 30);
        server().giveCoupon(mobile, 50, 1000, 30);
        // Goods 2 at ¥199 opens the direct-buy screen with no address picked.
        Goods goods = RetrofitUtils.getInstance().create(GoodsApi.class).getGoodsDetail(2).toBlocking().first().getResult();
        ConfrimOrderActivity buy = open(ConfrimOrderActivity.class, new Intent().putExtra("Goods", goods));
        assertTrue(texts(buy).containsAll(list("请添加收货地址 >", "¥199.00")));
        tap(buy.findViewById(R.id.btn_footer_confirm));
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        // Without an address, confirm only toasts and starts nothing.
        assertNull(shadowOf(buy).getNextStartedActivity());

        // 张三 is added as the default and 李四 is not. The row tapped below, at index 1, is expected
        // to be 李四.
        addAddress("张三", 1);
        addAddress("李四", 0);
        tap(buy.findViewById(R.id.tv_add_address));
        IntentForResult pick = shadowOf(buy).getNextStartedActivityForResult();
        assertTrue(pick.intent.getBooleanExtra("select", false));
        AddressListActivity addresses = open(AddressListActivity.class, pick.intent);
        tapRow((RecyclerView) addresses.findViewById(R.id.rv_list), 1);
        assertEquals(102, shadowOf(addresses).getResultCode());
        // The picked address comes back as result 102 and is handed to the buy screen as the list
        // would hand it.
        shadowOf(buy).receiveResult(pick.intent, 102, shadowOf(addresses).getResultIntent());
        settle();

        // Quantity 2 makes ¥398.00, and the 5 coupon brings it to ¥393.00.
        tap(withText(buy.findViewById(R.id.view_goods_num), "+"));
        pickCoupon(buy, "5元红包");
        assertTrue(texts(buy).containsAll(list("李四", "¥398.00", "¥393.00")));
        pickCoupon(buy, "50元红包");
        // The 50 coupon needs 1000. Refusing it also removes the 5 coupon, so that one is picked
        // again before confirming.
        assertEquals("订单满1000梦想币才能使用该红包", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(buy).toString(), texts(buy).contains("¥393.00"));
        pickCoupon(buy, "5元红包");
        tap(buy.findViewById(R.id.btn_footer_confirm));
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(PaymentActivity.FULL_BUY, pay.getIntExtra("source", 0));
        assertEquals(393.0, ((SettlementBean) pay.getSerializableExtra("SettlementBean")).getNeed_pay(), 0);
        // The order is read back from the goods history. Quantity 2 and consignee 李四 show that
        // both picks reached the server.
        GoodsHistoryBean order = mine().getGoodsHistory(1, 15, 1).execute().body().getResult().getData().get(0);
        assertEquals(2, order.getQuantity());
        assertEquals("李四", mine().getGoodsHistoryDetail(order.getOrder_id()).toBlocking().first().getResult().getConsignee());
    }

    @Test
    public void theCouponPickerListsOnlyUsableCouponsAndReturnsTheTappedOne() throws Exception {
        String mobile = newMember(0);
        // A coupon with no minimum is spent by settling a one-line cart with its id, so only the 8
        // coupon stays usable.
        int used = server().giveCoupon(mobile, 3, 0, 30);
        int usable = server().giveCoupon(mobile, 8, 20, 30);
        cart().addShoppingCart("4").toBlocking().first();
        cart().doSettlement(used).toBlocking().first();

        CouponActivity coupons = open(CouponActivity.class, new Intent());
        List<String> shown = texts(coupons);
        assertTrue(shown.containsAll(list("8", "8元红包", "满20梦想币可用")) && !shown.contains("3元红包"));
        tapRow((RecyclerView) coupons.findViewById(R.id.rv_list), 0);
        // Result 103 with the CouponModel extra is what pickCoupon feeds back to an order screen.
        assertEquals(103, shadowOf(coupons).getResultCode());
        assertEquals(usable, ((CouponModel) shadowOf(coupons).getResultIntent().getSerializableExtra("CouponModel")).getId());
        assertTrue(coupons.isFinishing());
    }

    @Test
    public void payingFromTheBalanceGivesLuckyNumbersThatTheResultScreenShows() throws Exception {
        String mobile = newMember(100);
        cart().addShoppingCart("2,4").toBlocking().first();
        // A balance of 100 and an order of 13 (12 of auction 2, 1 of auction 4) leave 87 after
        // paying.
        cart().setQuantity(2, 2, 12).toBlocking().first();
        PaymentActivity payment = open(PaymentActivity.class, payIntent());
        assertTrue(texts(payment).containsAll(list("应付：13.00梦想币", "账户余额：100.00梦想币")));
        assertFalse(payment.findViewById(R.id.tv_balance_error).isShown());

        tap(payment.findViewById(R.id.btn_payment));
        assertEquals(87.0, server().state().memberByMobile(mobile).balance, 0);
        // the numbers of each period, as the server keeps them and as the result screen shows them
        Map<String, Set<String>> numbers = new HashMap<>();
        // For each period joined, the distinct numbers over all its records must equal join_count.
        // They are keyed by the same period label the result rows show.
        for (AuctionHistoryBean period : mine().getAuctionHistory(1, 15, 0).execute().body().getResult().getData()) {
            Set<String> sns = new HashSet<>();
            for (AuctionRecordBean r : mine().getAuctionDetailHistory(period.getOrder_id()).toBlocking().first().getResult().getRecords()) {
                sns.addAll(r.getSns());
            }
            assertEquals(period.getJoin_count(), sns.size());
            numbers.put("期号：" + period.getDate_sn(), sns);
        }

        PaymentSucceedActivity result = open(PaymentSucceedActivity.class, shadowOf(payment).getNextStartedActivity());
        assertTrue(texts(result).contains("您成功参与了2件商品，共13人次"));
        Map<String, Set<String>> shown = new HashMap<>();
        ListView rows = (ListView) result.findViewById(R.id.listView);
        // Each row's show-all dialog lists that period's numbers. The row's own number text must
        // start with the first of them, and the dialog is closed before the next row.
        for (int i = 0; i < rows.getChildCount(); i++) {
            tap(rows.getChildAt(i).findViewById(R.id.tv_show_all));
            DialogFragment all = (DialogFragment) result.getSupportFragmentManager().findFragmentByTag("PaymentSucceedActivity");
            List<String> sns = texts(all.getDialog().findViewById(R.id.gv_sns));
            shown.put(text(rows.getChildAt(i), R.id.tv_orderno), new HashSet<>(sns));
            assertTrue(text(rows.getChildAt(i), R.id.tv_number).startsWith("夺宝号码：" + sns.get(0)));
            tap(all.getDialog().findViewById(R.id.tv_close));
        }
        // Server and screen must agree period by period.
        assertEquals(numbers, shown);

        tap(result.findViewById(R.id.btn_go_record));
        assertEquals(SnatchActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        tap(result.findViewById(R.id.btn_go_stroll));
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Stroll returns to the main screen on tab 0.
        assertEquals(0, home.getIntExtra("currentItem", -1));
    }

    @Test
    public void tooSmallABalanceTurnsThePayButtonOffAndSaysWhy() {
        // Half a unit cannot cover a one-line order, so the pay button is disabled and the top-up
        // message shows.
        newMember(0.5);
        cart().addShoppingCart("4").toBlocking().first();
        PaymentActivity payment = open(PaymentActivity.class, payIntent());
        assertFalse(payment.findViewById(R.id.btn_payment).isEnabled());
        assertTrue(texts(payment).contains("余额不足，请先充值"));
    }

    // ---- helpers, also used by AddressTest ----

    /** Registers and logs in a new member with this balance, so that tests share no cart, coupon or address. */
    static String newMember(double balance) {
        // Builds 11 digits: 1370, three digits from the microsecond clock modulo 1000, and the
        // counter padded to four. For example, 42 and the 7th member give 13700420007.
        String mobile = String.format("1370%03d%04d", (int) (System.nanoTime() / 1000 % 1000), ++members);
        AccountApi api = RetrofitUtils.getInstance().create(AccountApi.class);
        // Requests the SMS code first; the test server then hands it back through smsCode for
        // registration.
        api.getCaptcha(mobile).toBlocking().first();
        try {
            api.registerV2(server().smsCode(mobile), "", mobile, "abc123", "test").execute();
        } catch (java.io.IOException e) {
            // A checked network failure becomes a test failure.
            throw new AssertionError(e);
        }
        AppTestSupport.login(mobile, "abc123");
        // The balance is set after login, on the member just registered.
        server().setBalance(mobile, balance);
        return mobile;
    }

    /**
     * setup runs the activity through create, start and resume. settle then lets its first loads
     * finish before any assertion.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Adds an address for the logged-in member with fixed contact and region fields; isDefault is
     * passed as 1 or 0.
     */
    static void addAddress(String consignee, int isDefault) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("consignee", consignee);
        fields.put("mobile", "13912345678");
        fields.put("province_id", 440000);
        fields.put("city_id", 440100);
        fields.put("district_id", 440106);
        fields.put("street", "体育西路1号");
        fields.put("is_default", isDefault);
        RetrofitUtils.getInstance().create(AddressApi.class).addAddresses(fields).toBlocking().first();
    }

    /** Taps the positive button of the confirmation dialog on top. */
    static void confirm() {
        // Casts to the support AlertDialog used by the cart's confirm dialogs; the quantity dialog
        // is reached through ShadowAlertDialog instead.
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        // Searches depth-first and matches the full text. Returns null when no view matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The texts shown under this view, in the order of the view tree. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree, so texts on another tab or in a GONE layout never
        // count.
        if (!view.isShown()) return out;
        // Empty texts are skipped and the rest are trimmed, so expected strings carry no edge
        // spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString().trim());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return java.util.Arrays.asList(items);
    }

    /** Opens the main screen and its cart tab. */
    private static View cartTab() {
        // Returns the fragment's view. Its context is the MainActivity, so tests can reach the
        // activity from it.
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_cart).performClick();
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_cart).getView();
    }

    /** Picks the first coupon on the coupon screen for this order screen. */
    static void pickCoupon(Activity host, String title) {
        // Starts the picker for a result, opens the started Intent as a CouponActivity, and finds
        // the row by title rather than by position.
        tap(host.findViewById(R.id.layout_select_coupon));
        IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        CouponActivity coupons = open(CouponActivity.class, pick.intent);
        RecyclerView rows = (RecyclerView) coupons.findViewById(R.id.rv_list);
        int row = 0;
        while (!title.equals(((CouponModel) ((BaseQuickAdapter<?>) rows.getAdapter()).getItem(row)).getTitle())) {
            row++;
        }
        tapRow(rows, row);
        // Feeds the picker's code and Intent back to the order screen, then settles the
        // recalculation this triggers.
        shadowOf(host).receiveResult(pick.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        settle();
    }

    /** What the cart tab's settle button hands over: the cart's lines. */
    private static Intent cartIntent() {
        // The cart's lines as the server holds them, passed as a Serializable list the way the
        // settle button passes them.
        List<CartBean> lines = cart().getShoppingCart().toBlocking().first().getResult().getCarts();
        return new Intent().putExtra("CartBean", (Serializable) lines);
    }

    /** What the cart checkout hands to the payment screen. */
    private static Intent payIntent() {
        // Settles the cart on the server with 0 in the coupon argument. The payment screen
        // therefore opens on a real order with the cart already checked out.
        SettlementBean order = cart().doSettlement(0).toBlocking().first().getResult();
        return new Intent().putExtra("source", PaymentActivity.CART).putExtra("SettlementBean", order);
    }

    /**
     * Reads the server, not the screen. Returns 0 when the auction is not in the cart.
     */
    private static int quantity(int auctionId) {
        for (CartBean line : cart().getShoppingCart().toBlocking().first().getResult().getCarts()) {
            if (line.getAuction_id() == auctionId) return line.getQuantity();
        }
        return 0;
    }

    /**
     * Auction ids in server order, as a string such as [2, 4], or [] for an empty cart.
     */
    private static String auctionsInCart() {
        List<Integer> ids = new ArrayList<>();
        for (CartBean line : cart().getShoppingCart().toBlocking().first().getResult().getCarts()) ids.add(line.getAuction_id());
        return ids.toString();
    }

    /**
     * First page of up to 15 coupons. A spent coupon is not listed, as the checkout tests show by
     * counting 0 after use and 2 when unused.
     */
    private static List<CouponModel> coupons() {
        try {
            return mine().getCoupons(1, 15, 1).execute().body().getResult().getData();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A fresh API proxy on each call.
     */
    private static ShoppingCartApi cart() {
        return RetrofitUtils.getInstance().create(ShoppingCartApi.class);
    }

    private static MineApi mine() {
        return RetrofitUtils.getInstance().create(MineApi.class);
    }
}
