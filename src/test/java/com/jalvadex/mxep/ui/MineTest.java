/*
 * Robolectric tests of the mine tab and the screens behind it, run against the test server that
 * AppTestSupport provides. Each test registers a fresh member through the app's own AccountApi and
 * logs it in. It then sets that member's points, balance, coupons or purchases through server() or
 * by editing the server's State directly. Only after that does it build screens with show.
 * Assertions compare both the texts the screens show and the server's member record, so each flow
 * is checked from the tap to the stored result. Several helpers are package-visible for use by
 * other tests in this package.
 */
package com.jalvadex.mxep.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.UserAuth;
import com.jalvadex.mxep.model.shoppingcart.SettlementBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.mine.DreamCurrencyActivity;
import com.jalvadex.mxep.ui.mine.ExchangeDreamMoneyActivity;
import com.jalvadex.mxep.ui.mine.ExchangeIntegralActivity;
import com.jalvadex.mxep.ui.mine.IntegralActivity;
import com.jalvadex.mxep.ui.mine.InviteActivity;
import com.jalvadex.mxep.ui.mine.RechargeActivity;
import com.jalvadex.mxep.ui.mine.RechargeListActivity;
import com.jalvadex.mxep.ui.mine.RedPacketActivity;
import com.jalvadex.mxep.ui.payment.AliPayClientActivity;
import com.jalvadex.mxep.ui.profile.MessageActivity;
import com.jalvadex.mxep.ui.setting.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.State;

import static com.jalvadex.mxep.AppTestSupport.login;
import static com.jalvadex.mxep.AppTestSupport.server;
import static com.jalvadex.mxep.AppTestSupport.settle;
import static com.jalvadex.mxep.AppTestSupport.tap;
import static com.jalvadex.mxep.AppTestSupport.visibleTexts;
import static com.jalvadex.mxep.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab and its screens: coins, points, red packets, recharge, invitations, sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Starts at a random multiple of 100 below 90,000,000 and counts up once per member. The
     * 8-digit suffix of every 136 mobile number therefore differs within a run and is unlikely to
     * repeat one from an earlier run. AtomicInteger keeps the increments unique across threads.
     */
    private static final AtomicInteger SEQ = new AtomicInteger(new Random().nextInt(900_000) * 100);

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void mineTabShowsTheMemberOnShowingAndAsksForALoginWhereNeeded() {
        MainActivity main = show(MainActivity.class, null);
        tap(main.findViewById(R.id.main_tab_mine));
        View mine = main.getSupportFragmentManager().findFragmentById(R.id.fragment_mine).getView();
        // Logged out, the name field shows the click-to-log-in prompt, and recharge leads to
        // login.
        assertEquals(main.getString(R.string.click_login), text(mine, R.id.tv_user_name));
        tap(mine.findViewById(R.id.recharge));
        assertStarted(main, LoginActivity.class);
        tap(mine.findViewById(R.id.layout_message));
        assertStarted(main, MessageActivity.class);
        tap(mine.findViewById(R.id.iv_setting));
        assertStarted(main, SettingActivity.class);
        tap(mine.findViewById(R.id.layout_contact_customer_service));
        // The customer service row dials the number from resources with ACTION_DIAL, so no call is
        // placed.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.contact_tel), dial.getDataString());

        // newMember leaves the new member logged in, so the tab has someone to show.
        String mobile = newMember(null);
        server().setBalance(mobile, 66.6);
        // Leaving the tab and coming back reloads the member; a balance of 66.6 is shown as 66,
        // cut down rather than rounded.
        tap(main.findViewById(R.id.main_tab_home));
        tap(main.findViewById(R.id.main_tab_mine));
        assertEquals(member(mobile).nick_name, text(mine, R.id.tv_user_name));
        assertEquals("66", text(mine, R.id.tv_balance));
        assertEquals("0", text(mine, R.id.tv_coupons_count));
        tap(mine.findViewById(R.id.recharge));
        assertStarted(main, RechargeActivity.class);
    }

    @Test
    public void aMineTabBuiltAgainLeavesTheOldOneOffTheEventBus() {
        // Keeps the mine fragment from before recreate; once it is destroyed it must no longer
        // receive EventBus events.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment old = main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_mine);
        main.recreate();
        settle();
        assertFalse(EventBus.getDefault().isRegistered(old));
    }

    @Test
    public void dreamCoinsShowTheBalanceWithItsIncomeAndSpending() {
        String mobile = inviterWithCommission();
        DreamCurrencyActivity coins = show(DreamCurrencyActivity.class, null);
        // 5.5 = reward 5 + commission 1.5 - 1 spent, as inviterWithCommission arranges.
        assertEquals("5.5", text(coins, R.id.tv_balance));
        List<String> income = page(coins, 0);
        // The income tab lists the commission (+1.5) and the invitation reward (+5.0); the
        // spending tab lists only the purchase (-1.0).
        assertTrue(income.toString(), income.contains("邀请佣金") && income.contains("+1.5") && income.contains("+5.0"));
        List<String> spending = page(coins, 1);
        assertTrue(spending.toString(), spending.contains("-1.0"));
        assertFalse(spending.contains("邀请佣金"));
        tap(coins.findViewById(R.id.btn_recharge));
        assertStarted(coins, RechargeActivity.class);
    }

    @Test
    public void pointsAreExchangedForCoinsAndBackAtTheServersRatioAndEveryScreenRefreshes() {
        // 500 points and a balance of 20.
        String mobile = memberWith(500, 20);
        MainActivity main = show(MainActivity.class, null);
        tap(main.findViewById(R.id.main_tab_mine));
        View mine = main.getSupportFragmentManager().findFragmentById(R.id.fragment_mine).getView();
        IntegralActivity points = show(IntegralActivity.class, null);
        assertEquals("500", text(points, R.id.tv_points));

        tap(points.findViewById(R.id.btn_exchange_dream_money));
        Intent go = shadowOf(points).getNextStartedActivity();
        assertEquals(ExchangeDreamMoneyActivity.class.getName(), go.getComponent().getClassName());
        // The points screen passes the server's ratio on; here 10 points make one coin.
        assertEquals(10, go.getIntExtra("exchangeRatio", 0));
        Activity exchange = show(ExchangeDreamMoneyActivity.class, go);
        ((EditText) exchange.findViewById(R.id.et_point)).setText("5");
        tap(exchange.findViewById(R.id.btn_exchange));
        assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(450, member(mobile).points);
        assertEquals(25.0, member(mobile).balance, 0.001);
        // The points screen and the mine tab were built earlier and must show the new values
        // without being rebuilt.
        assertEquals("450", text(points, R.id.tv_points));
        assertEquals("25", text(mine, R.id.tv_balance));
        assertTrue(page(points, 1).contains("-50"));

        tap(points.findViewById(R.id.btn_exchange_integral));
        exchange = show(ExchangeIntegralActivity.class, shadowOf(points).getNextStartedActivity());
        ((EditText) exchange.findViewById(R.id.et_balance)).setText("2");
        tap(exchange.findViewById(R.id.btn_exchange));
        assertEquals(470, member(mobile).points);
        assertEquals("470", text(points, R.id.tv_points));
        assertEquals("23", text(mine, R.id.tv_balance));
        assertTrue(page(points, 0).contains("+20"));
    }

    @Test
    public void anExchangeAboveWhatTheMemberHoldsIsCutDownToTheHolding() {
        String mobile = memberWith(500, 20);
        Intent ratio = new Intent().putExtra("exchangeRatio", 10);
        Activity coins = show(ExchangeIntegralActivity.class, ratio);
        EditText typed = (EditText) coins.findViewById(R.id.et_balance);
        // Coins to give are capped at the balance: 999 becomes 20.
        typed.setText("999");
        assertEquals("20", typed.getText().toString());
        Activity points = show(ExchangeDreamMoneyActivity.class, ratio);
        typed = (EditText) points.findViewById(R.id.et_point);
        // Coins to receive are capped at points divided by the ratio: 500 / 10 = 50, so 80 becomes
        // 50; exchanging spends all 500 points and raises the balance from 20 to 70.
        typed.setText("80");
        assertEquals("50", typed.getText().toString());
        tap(points.findViewById(R.id.btn_exchange));
        assertEquals(0, member(mobile).points);
        assertEquals(70.0, member(mobile).balance, 0.001);

        // holding less than one coin, or fewer points than the ratio, cuts any amount to 0
        memberWith(7, 0.5);
        // With a balance of 0.5, the whole-coin cap is 0, so 3 becomes 0.
        typed = (EditText) show(ExchangeIntegralActivity.class, ratio).findViewById(R.id.et_balance);
        typed.setText("3");
        assertEquals("0", typed.getText().toString());
        // With 7 points, 7 / 10 = 0 whole coins, so 3 becomes 0.
        typed = (EditText) show(ExchangeDreamMoneyActivity.class, ratio).findViewById(R.id.et_point);
        typed.setText("3");
        assertEquals("0", typed.getText().toString());
    }

    @Test
    public void redPacketsAreListedAsUsableUsedAndExpired() {
        String mobile = newMember(null);
        server().setBalance(mobile, 50);
        // The red packets show the first two arguments as 5元红包 and 满10梦想币可用; the third argument -1
        // below puts a packet on the expired tab.
        server().giveCoupon(mobile, 5, 10, 30);
        int used = server().giveCoupon(mobile, 3, 0, 30);
        server().giveCoupon(mobile, 2, 0, -1);
        // Spends the 3元 packet on 5 shares of auction 2, paid from the balance of 50, so it moves
        // to the used tab.
        buyShares(2, 5, used);
        RedPacketActivity packets = show(RedPacketActivity.class, null);
        List<String> usable = page(packets, 0);
        assertTrue(usable.toString(), usable.contains("5元红包") && usable.contains("满10梦想币可用") && !usable.contains("3元红包"));
        assertTrue(page(packets, 1).contains("3元红包"));
        List<String> expired = page(packets, 2);
        assertTrue(expired.toString(), expired.contains("2元红包") && !expired.contains("5元红包"));
    }

    @Test
    public void redPacketsShowTheirFirstPageAgainWhenTheirTabIsBuiltAgain() {
        String mobile = newMember(null);
        // Sixteen packets, worth 1 to 16, all on the usable tab.
        for (int i = 1; i <= 16; i++) {
            server().giveCoupon(mobile, i, 0, 30);
        }
        RedPacketActivity packets = show(RedPacketActivity.class, null);
        // Scrolls to the last of the 16; the count stays 16, so nothing past them is appended.
        list(packets, 0).scrollToPosition(15);
        settle();
        assertEquals(16, ((BaseQuickAdapter<?>) list(packets, 0).getAdapter()).getData().size());
        // the pager drops the first tab's view two tabs away and builds it again on coming back
        ViewPager pager = (ViewPager) packets.findViewById(R.id.viewPager);
        pager.setCurrentItem(2, false);
        settle();
        pager.setCurrentItem(0, false);
        settle();
        // Scrolls to the end of the rebuilt list again; a rebuilt tab that kept its old page count
        // and loaded again would show more or fewer than 16.
        list(packets, 0).scrollToPosition(15);
        settle();
        assertEquals(16, ((BaseQuickAdapter<?>) list(packets, 0).getAdapter()).getData().size());
    }

    @Test
    public void aRechargeIsCreatedAndHandedToBillingWhichAnswersUnpaid() {
        String mobile = newMember(null);
        RechargeActivity recharge = show(RechargeActivity.class, null);
        List<String> texts = visibleTexts(recharge);
        assertTrue(texts.toString(), texts.contains("1元=1梦想币，充值后不可提现。") && texts.contains("500元") && texts.contains("微信支付"));
        RecyclerView amounts = (RecyclerView) recharge.findViewById(R.id.rv_money);
        // The second amount is 20元, which the footer then shows as the price.
        tap(amounts.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("20元", text(recharge, R.id.tv_footer_price));
        tap(recharge.findViewById(R.id.btn_footer_confirm));
        Intent go = shadowOf(recharge).getNextStartedActivity();
        assertEquals(AliPayClientActivity.class.getName(), go.getComponent().getClassName());
        // The payment string for billing carries the chosen amount with two decimals.
        assertTrue(go.getStringExtra("payInfo"), go.getStringExtra("payInfo").contains("total_fee=\"20.00\""));

        // The billing screen runs on its own and finishes with result 816; the test then hands
        // that result back to the recharge screen by hand.
        Activity pay = Robolectric.buildActivity(AliPayClientActivity.class, go).setup().get();
        waitFor(pay::isFinishing);
        assertEquals(816, shadowOf(pay).getResultCode());
        shadowOf(recharge).receiveResult(go, 816, null);
        settle();
        assertEquals(recharge.getString(R.string.recharge_unpaid), ShadowToast.getTextOfLatestToast());
        // An unpaid recharge leaves the balance at 0 and is listed as a pending Alipay record of
        // 20.0元.
        assertEquals(0.0, member(mobile).balance, 0.001);

        List<String> records = visibleTexts(show(RechargeListActivity.class, null));
        assertTrue(records.toString(), records.contains("支付宝充值") && records.contains("待支付") && records.contains("20.0元"));
    }

    @Test
    public void invitationsShowTheCodeTheCommissionsAndTheInvitees() {
        String mobile = inviterWithCommission();
        InviteActivity invite = show(InviteActivity.class, null);
        List<String> texts = visibleTexts(invite);
        // The header shows the member's code, the commission total as ¥1.50 and one invitee.
        assertTrue(texts.toString(), texts.contains(member(mobile).invitation_code) && texts.contains("累计佣金 ¥1.50")
                && texts.contains("已邀请1人") && !texts.contains("已邀请0人"));
        List<String> commissions = page(invite, 0);
        assertTrue(commissions.toString(), commissions.contains("¥1.50"));
        List<String> invitees = page(invite, 1);
        // The invitee tab must show something, and not the commission amount.
        assertFalse(invitees.toString(), invitees.contains("¥1.50") || invitees.isEmpty());
    }

    @Test
    public void signingInOnceADayAddsPoints() {
        String mobile = newMember(null);
        SignInActivity signIn = show(SignInActivity.class, null);
        TextView button = (TextView) signIn.findViewById(R.id.btn_signin);
        assertEquals(signIn.getString(R.string.now_signin), button.getText().toString());
        tap(button);
        // One sign-in adds 10 points to a new member, and the button switches to the
        // already-signed text and is disabled.
        assertEquals(10, member(mobile).points);
        assertEquals(signIn.getString(R.string.today_signed), button.getText().toString());
        assertFalse(button.isEnabled());
        assertTrue(visibleTexts(signIn).contains("当前积分：10"));
    }

    // ---- helpers ----

    /** A new member, logged in; with an invitation code, the code's owner invited it. */
    static String newMember(String invitationCode) {
        String mobile = String.format("136%08d", SEQ.incrementAndGet());
        AccountApi api = RetrofitUtils.getInstance().create(AccountApi.class);
        // Asks for a captcha first, so the server has an SMS code for this mobile that registerV2
        // can be given.
        api.getCaptcha(mobile).toBlocking().first();
        try {
            // A synchronous call; the password is 123456, which login below and the other helpers
            // reuse. An I/O failure becomes an AssertionError so the test fails instead of going
            // on with no member.
            ApiModel<UserAuth> r = api.registerV2(server().smsCode(mobile), invitationCode, mobile, "123456", "t").execute().body();
            assertEquals(r.getErr_msg(), 0, r.getErr_code());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Registering does not log the app in; this login makes the new member the session's user.
        login(mobile, "123456");
        return mobile;
    }

    /** A new member, logged in, with these points and this balance. */
    private static String memberWith(int points, double balance) {
        String mobile = newMember(null);
        // Both fields change while the state object's monitor is held.
        synchronized (server().state()) {
            member(mobile).points = points;
            member(mobile).balance = balance;
        }
        // Logs in again after the edit so that the session starts from the new points and balance.
        login(mobile, "123456");
        return mobile;
    }

    static State.Member member(String mobile) {
        return server().state().memberByMobile(mobile);
    }

    /** Buys shares of an auction through the cart, paid from the balance, as the logged-in member. */
    static void buyShares(int auctionId, int quantity, int couponId) {
        ShoppingCartApi cart = RetrofitUtils.getInstance().create(ShoppingCartApi.class);
        // Puts the shares in the cart, settles it with the given coupon id and pays the order by
        // its serial number. Each step blocks, and any error code other than 0 fails the test.
        cart.setIncrease(auctionId, quantity).toBlocking().first();
        ApiModel<SettlementBean> order = cart.doSettlement(couponId).toBlocking().first();
        assertEquals(order.getErr_msg(), 0, order.getErr_code());
        assertEquals(0, cart.orderPayment(order.getResult().getOrder_sn()).toBlocking().first().getErr_code());
    }

    /** A logged-in inviter: reward 5, commission 1.5 on its invitee's 30, spent 1 itself; balance 5.5. */
    private static String inviterWithCommission() {
        String inviter = newMember(null);
        // newMember leaves the invitee logged in, so the purchase of 3 shares of auction 3 below
        // is the invitee's, paid from its balance of 30.
        server().setBalance(newMember(member(inviter).invitation_code), 30);
        buyShares(3, 3, 0);
        // Switches back to the inviter before its own purchase of 1 share, then logs in again so
        // the session ends with the inviter's balance after the purchase.
        login(inviter, "123456");
        buyShares(2, 1, 0);
        login(inviter, "123456");
        return inviter;
    }

    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    static void assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing start is compared as null, so the test fails on an assertion rather than a
        // NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    static String text(Activity screen, int id) {
        // Looks the id up under the content frame, so the screen's own layout is searched.
        return text(screen.findViewById(android.R.id.content), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a tab of the screen's pager and answers the texts its page shows. */
    static List<String> page(FragmentActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        ((TabLayout) activity.findViewById(R.id.toolbar_tab)).getTabAt(position).select();
        settle();
        assertEquals(position, pager.getCurrentItem());
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>, which is how the shown page is found.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        List<String> out = new ArrayList<>();
        texts(f.getView(), out);
        return out;
    }

    private static RecyclerView list(FragmentActivity activity, int position) {
        // Builds the same pager tag from the resource id, assuming the pager was given
        // R.id.viewPager.
        String tag = "android:switcher:" + R.id.viewPager + ":" + position;
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rv_list);
    }

    static void texts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped with all its children, so hidden texts are never
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; the rest are trimmed, so padded labels still match exactly.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
