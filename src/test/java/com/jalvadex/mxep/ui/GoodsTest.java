/*
 * Robolectric tests that drive the goods detail and join screens against the test server that
 * AppTestSupport.start() brings up before each test. The helpers at the bottom open an activity
 * and settle it, tap a view and return the intent it started, and walk the login screen through to
 * its result. They also call the Retrofit APIs directly through ok(), which blocks for the first
 * answer and asserts a zero error code, so tests can read or reset a member's cart. buy() makes a
 * real purchase through the cart API, so the detail screen has joined shares and numbers to show.
 * Tests log in before calling clearCart, because the cart calls act for whoever is logged in.
 */
package com.jalvadex.mxep.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.shoppingcart.CartBean;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.model.shoppingcart.ShoppingCart;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.GoodsApi;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.ui.cart.JoinDialogFragment;
import com.jalvadex.mxep.ui.goods.AddCartActivity;
import com.jalvadex.mxep.ui.goods.AnnouncedActivity;
import com.jalvadex.mxep.ui.goods.GoodsDetailActivity;
import com.jalvadex.mxep.ui.goods.RecordListActivity;
import com.jalvadex.mxep.ui.share.ShareOrderListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import rx.Observable;

import static com.jalvadex.mxep.AppTestSupport.server;
import static com.jalvadex.mxep.AppTestSupport.settle;
import static com.jalvadex.mxep.AppTestSupport.tap;
import static com.jalvadex.mxep.AppTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods detail, adding to the cart and joining a period with N shares. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * Used as the mobile both in logIn and in buy; both use the same password, "123456".
     */
    static final String DEMO = "13800000000";

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void goodsDetailShowsThePeriodAndAfterLoginMyNumbersAndLinksOnward() {
        // Buy first and read the detail while still logged in, so mine carries this member's
        // joined count and numbers; logging out afterwards makes the screen open in its logged-out
        // form.
        buy(DEMO, 1, 4);
        Goods mine = detail(1);
        LoginHelper.logout();
        GoodsDetailActivity a = open(GoodsDetailActivity.class, new Intent().putExtra("id", 1));
        List<String> texts = visibleTexts(a);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("智能手机 64G", "期号：" + mine.getDate_sn(),
                "100梦想币/人次", "总需40人次", "剩余" + mine.getRemain(), "¥3999.00", "登录后查看您的夺宝号码", "梦想家")));
        // The bar shows shares taken, the total of 40 minus the remainder: with 36 remaining it
        // reads 4.
        assertEquals(40 - mine.getRemain(), ((ProgressBar) a.findViewById(R.id.pb_progressbar)).getProgress());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());

        // logIn only passes if this tap starts LoginActivity for a result; after the replayed
        // result the screen shows the member's own part.
        logIn(a, R.id.tv_login);
        texts = visibleTexts(a);
        List<String> sns = mine.getSns();
        assertTrue(texts.toString(), texts.contains("您参与了" + mine.getJoined_count() + "人次"));
        // Only the first three numbers appear inline, separated by spaces; the full list is in the
        // dialog opened below.
        assertTrue(texts.contains("夺宝号码：" + sns.get(0) + " " + sns.get(1) + " " + sns.get(2)));
        tap(a.findViewById(R.id.tv_show_sn));
        // The dialog is found by the tag the activity gives it, which is the activity's simple
        // class name.
        JoinDialogFragment dialog = (JoinDialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(GoodsDetailActivity.class.getSimpleName());
        GridView all = (GridView) dialog.getView().findViewById(R.id.gv_sns);
        assertEquals(sns.size(), all.getAdapter().getCount());
        assertEquals(sns.get(sns.size() - 1), all.getAdapter().getItem(sns.size() - 1));
        dialog.dismiss();
        // Settle after dismissing so the dialog is gone before the next taps reach the activity.
        settle();

        assertEquals(mine.getAuction_date_id(), started(a, R.id.layout_participation_records, RecordListActivity.class)
                .getIntExtra("auction_date_id", 0));
        assertEquals(1, started(a, R.id.layout_to_announce, AnnouncedActivity.class).getIntExtra("auctionId", 0));
        assertEquals(1, started(a, R.id.layout_show_order_share, ShareOrderListActivity.class).getIntExtra("auctionId", 0));
        assertEquals(mine.getDescription(), started(a, R.id.layout_graphic_details, BrowserActivity.class).getStringExtra("description"));
        assertEquals(mine.getShare_uri(), started(a, R.id.iv_share, ShareActivity.class).getStringExtra("targetUrl"));
    }

    @Test
    public void addingToTheCartFromTheDetailAsksForLoginThenAddsAndUpdatesTheBadge() {
        GoodsDetailActivity a = open(GoodsDetailActivity.class, new Intent().putExtra("id", 2));
        // The add button must first ask for login; clearCart runs only after that, as the
        // logged-in member, so the badge counts from an empty cart.
        logIn(a, R.id.btn_add_cart);
        clearCart();
        tap(a.findViewById(R.id.btn_add_cart));

        assertEquals("加入购物车成功！", ShadowToast.getTextOfLatestToast());
        TextView badge = (TextView) a.findViewById(R.id.tv_cart_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals(1, cartQuantity(2));
    }

    @Test
    public void joiningWithAPresetQuantityAfterLoggingInPutsTheSharesInTheCartAndOpensIt() {
        // Log in only to empty the demo member's cart, then log out so that the buy button has to
        // ask for login.
        AppTestSupport.loginDemo();
        clearCart();
        LoginHelper.logout();
        AddCartActivity c = openJoin(2);
        assertTrue(visibleTexts(c).contains("1梦想币/人次"));
        // One share costs 1 coin, so the default of one share totals 1; the first preset raises it
        // to 5 shares.
        assertEquals("合计：1梦想币", text(c, R.id.tv_total_money));
        tap(preset(c, 0));
        assertEquals("合计：5梦想币", text(c, R.id.tv_total_money));

        logIn(c, R.id.btn_buy);

        // Once login returns, the buy goes through and opens MainActivity on item 3 with the five
        // shares in the cart.
        Intent cart = shadowOf(c).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals(3, cart.getIntExtra("currentItem", 0));
        assertEquals(5, cartQuantity(2));
    }

    @Test
    public void aQuantityAboveTheRemainingSharesIsRefusedAndCappedToThem() {
        // Read the remainder before joining; the last preset asks for more than that, so both the
        // shown total (1 coin per share) and the cart quantity are capped to it.
        int remain = detail(2).getRemain();
        AppTestSupport.loginDemo();
        clearCart();
        AddCartActivity c = openJoin(2);
        tap(preset(c, 3));
        assertEquals("合计：" + remain + "梦想币", text(c, R.id.tv_total_money));
        tap(c.findViewById(R.id.btn_buy));
        assertEquals(remain, cartQuantity(2));
    }

    // ---- helpers ----

    /** The join screen as the detail's 立即参与 opens it. */
    private static AddCartActivity openJoin(int auctionId) {
        GoodsDetailActivity d = open(GoodsDetailActivity.class, new Intent().putExtra("id", auctionId));
        // The intent the detail's button started is reused as is, so the join screen gets the same
        // extras.
        return open(AddCartActivity.class, started(d, R.id.btn_now_buy, AddCartActivity.class));
    }

    private static View preset(AddCartActivity c, int position) {
        RecyclerView rv = (RecyclerView) c.findViewById(R.id.rv_money);
        // findViewByPosition answers null for an item that is not laid out, so the preset must be
        // on screen once open() has settled.
        return rv.getLayoutManager().findViewByPosition(position).findViewById(R.id.cb_money);
    }

    static <A extends Activity> A open(Class<A> screen, Intent intent) {
        // setup() takes the activity through create, start and resume; settle() then lets the
        // pending loading finish.
        A a = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view and answers the screen it opened, which must be of this class. */
    static Intent started(Activity a, int viewId, Class<?> screen) {
        tap(a.findViewById(viewId));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps a view that asks a logged-out user to log in, logs the demo member in there and returns. */
    static void logIn(Activity a, int viewId) {
        tap(a.findViewById(viewId));
        // This consumes the pending request; its intent is reused both to open the login screen
        // and to identify the result.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, req.intent);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(DEMO);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        tap(login.findViewById(R.id.btn_login));
        assertTrue(login.isFinishing());
        // The login screen must finish with result code 501, which is then replayed to the caller
        // with no data, as the system would deliver it.
        assertEquals(501, shadowOf(login).getResultCode());
        shadowOf(a).receiveResult(req.intent, 501, null);
        settle();
    }

    static <T> T api(Class<T> c) {
        return RetrofitUtils.getInstance().create(c);
    }

    /** The result of a call that must succeed. */
    @SuppressWarnings("unchecked")
    static <T> T ok(Observable<?> call) {
        // toBlocking().first() waits for the first emission; the failure message carries the
        // server's error text.
        ApiModel<T> m = (ApiModel<T>) call.toBlocking().first();
        assertEquals(m.getErr_msg(), 0, m.getErr_code());
        return m.getResult();
    }

    /** The current period of an auction as the logged-in member (if any) sees it. */
    static Goods detail(int auctionId) {
        return ok(api(GoodsApi.class).getGoodsDetail(auctionId));
    }

    static void clearCart() {
        StringBuilder ids = new StringBuilder();
        // Builds a comma-separated id list such as "2,5,", trailing comma included; no delete call
        // is made when the cart is already empty.
        for (CartBean c : cart()) ids.append(c.getAuction_id()).append(',');
        if (ids.length() > 0) ok(api(ShoppingCartApi.class).delShoppingCart(ids.toString()));
    }

    static List<CartBean> cart() {
        return ((ShoppingCart) ok(api(ShoppingCartApi.class).getShoppingCart())).getCarts();
    }

    static int cartQuantity(int auctionId) {
        // Answers 0 when the auction is not in the cart.
        for (CartBean c : cart()) if (c.getAuction_id() == auctionId) return c.getQuantity();
        return 0;
    }

    /** Buys shares as the member does through the cart (settled and paid from the balance); stays logged in as it. */
    static void buy(String mobile, int auctionId, int quantity) {
        AppTestSupport.login(mobile, "123456");
        // The balance is set so payment from it succeeds, and the cart is cleared so settlement
        // covers only this purchase.
        server().setBalance(mobile, 100000);
        clearCart();
        ShoppingCartApi api = api(ShoppingCartApi.class);
        ok(api.setIncrease(auctionId, quantity));
        SettlementBean s = ok(api.doSettlement(0));
        ok(api.orderPayment(s.getOrder_sn()));
    }
}
