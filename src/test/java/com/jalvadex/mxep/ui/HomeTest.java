/*
 * Robolectric tests of the home tab of MainActivity, which is built in setUp but only run through
 * its lifecycle by startHome, so a test can first change the server's state. startHome settles and
 * keeps the home fragment's root view, which the taps, item clicks and text reads use. Timers are
 * moved on by idling the main looper, and the grid is compared with what HomeApi returns when
 * called directly. Auctions copied on the server are recorded in copies and removed in tearDown,
 * which also destroys the activity unless the test already did. opens() drains earlier started
 * intents so only the action's own is checked.
 */
package com.jalvadex.mxep.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.home.HomeBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.HomeApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.ui.fragment.HomeFragment;
import com.jalvadex.mxep.ui.goods.CategoryActivity;
import com.jalvadex.mxep.ui.goods.GoodsListActivity;
import com.jalvadex.mxep.ui.mine.InviteActivity;
import com.jalvadex.mxep.ui.profile.MessageActivity;
import com.jalvadex.mxep.ui.search.SearchActivity;
import com.jalvadex.mxep.ui.seckill.SeckillActivity;
import com.jalvadex.mxep.ui.seckill.SeckillDetailsActivity;
import com.redbird.MixProject.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: its entries, ticker, flash sale, goods grid, add to cart and the game banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Ids made by copyAuction; tearDown removes them, and a test that removes them itself clears
     * the list.
     */
    private final List<Integer> copies = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private View home;

    @Before
    public void setUp() {
        AppTestSupport.start();
        controller = Robolectric.buildActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        AppTestSupport.server().state().remove(copies, Collections.<Integer>emptyList());
        // Some tests destroy the activity themselves, and this avoids taking it down a second
        // time.
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private void startHome() {
        controller.setup();
        AppTestSupport.settle();
        home = controller.get().findViewById(R.id.fragment_home);
    }

    @Test
    public void modulesAndIconsOpenTheirScreens() {
        // (a banner tap is in LinksTest)
        startHome();
        GridView modules = home.findViewById(R.id.gv_module);
        // Positions 0, 1 and 3 open their screens directly; 2 and 4 need a member.
        opens(CategoryActivity.class, () -> clickItem(modules, 0));
        opens(GoodsListActivity.class, () -> clickItem(modules, 1));
        opens(InviteActivity.class, () -> clickItem(modules, 3));
        // logged out, the wheel and the sign-in ask for the login first
        opens(LoginActivity.class, () -> clickItem(modules, 2));
        opens(LoginActivity.class, () -> clickItem(modules, 4));
        AppTestSupport.loginDemo();
        // Once logged in, position 2 opens the browser on a URL ending in "#wheelprize" and
        // position 4 opens the sign-in screen.
        assertTrue(opens(BrowserActivity.class, () -> clickItem(modules, 2)).getStringExtra("url").endsWith("#wheelprize"));
        opens(SignInActivity.class, () -> clickItem(modules, 4));

        opens(SearchActivity.class, () -> AppTestSupport.tap(home.findViewById(R.id.iv_search)));
        opens(MessageActivity.class, () -> AppTestSupport.tap(home.findViewById(R.id.iv_message)));
    }

    @Test
    public void tickerShowsWinnersAndFlashSaleCountsDown() {
        startHome();
        // The same first page of 14 that the home screen asks for, fetched directly for
        // comparison.
        HomeBean server = RetrofitUtils.getInstance().create(HomeApi.class).getHome(1, 14).toBlocking().first().getResult();
        assertEquals(server.getSection_label(), text(R.id.tv_section));
        String countdown = text(R.id.tv_end_time);
        assertTrue(countdown, countdown.matches("\\d\\d:\\d\\d:\\d\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Idling the main looper for 5 s must take the countdown down by 5 s, within 1: for
        // example 00:10:00 (600) becomes about 595.
        assertEquals(seconds(countdown) - 5, seconds(text(R.id.tv_end_time)), 1);

        Intent detail = opens(SeckillDetailsActivity.class, () -> clickItem(home.findViewById(R.id.gv_seckill), 0));
        assertEquals(server.getFlash_sales().get(0).getFlash_goods_id(), detail.getIntExtra("id", 0));
        assertEquals(server.getSection(), detail.getStringExtra("label"));
        opens(SeckillActivity.class, () -> AppTestSupport.tap(home.findViewById(R.id.layout_seckill)));

        // every 3 s the next winner; it goes on after the user comes back from another screen
        List<String> winners = new ArrayList<>();
        for (HomeBean.RewardsBean r : server.getRewards()) winners.add("恭喜" + r.getNickname() + "获得" + r.getAuction_name());
        List<String> shown = tickerTexts();
        // Wait for at least two ticker texts; all must be winner lines, and the first two must
        // differ.
        AppTestSupport.waitFor(() -> shown.size() >= 2);
        assertTrue(shown.toString(), winners.containsAll(shown) && !shown.get(0).equals(shown.get(1)));
        // Pause, wait 3.5 s of real time (longer than the 3 s interval), then resume; the ticker
        // must show a new text after resuming.
        controller.pause();
        sleep(3500);
        AppTestSupport.settle();
        int before = shown.size();
        controller.resume();
        AppTestSupport.waitFor(() -> shown.size() > before);
    }

    @Test
    public void leavingHomeStopsTheFlashSaleCountdownAndTheReloadAfterIt() {
        // left while the countdown runs: its ticks and its end no longer reach the closed screen
        startHome();
        // No asserts here: each of the three cases passes if the timers firing after the screen is
        // gone cause no failure.
        int left = seconds(text(R.id.tv_end_time));
        controller.pause().stop().destroy();
        // Idle past the end of the countdown plus the 3 s before the reload, plus 1 s of margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 4));
        AppTestSupport.settle();
        // left in the 3 s between the end of the countdown and the reload
        controller = Robolectric.buildActivity(MainActivity.class);
        startHome();
        // Idle 1 s past the end of the countdown, which is inside the 3 s before the reload, and
        // destroy the screen there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds(text(R.id.tv_end_time)) + 1));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppTestSupport.settle();
        // left before the home data arrives: the late answer starts no countdown
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        AppTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void goodsGridPagesSortsAndRefreshes() {
        // Nine copies of auction 3 make 15 goods: a full first page of 14 and one more on page 2.
        for (int i = 0; i < 9; i++) copies.add(AppTestSupport.server().state().copyAuction(3));
        startHome();
        GridView grid = home.findViewById(R.id.listView);
        assertEquals(14, grid.getAdapter().getCount());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_no_data).getVisibility());

        // a drag to the end of the page: a second after the finger lifts the next page follows
        ScrollView scroll = home.findViewById(R.id.scrollView);
        long t = SystemClock.uptimeMillis();
        // Press at y 300, move to 250, then twice far upward so the scroll view reaches its end,
        // with events 100 ms apart at x 10.
        float[] ys = {300, 250, -50000, -50000};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, actions[i], 10, ys[i], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.settle();
        assertEquals(15, grid.getAdapter().getCount());
        // After the last page the no-data text shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_data).getVisibility());
        // when the flash countdown ends, the grid reloads from page 1 three seconds later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds(text(R.id.tv_end_time)) + 4));
        AppTestSupport.settle();
        assertEquals(serverNames(1, 0), names(grid));

        AppTestSupport.tap(home.findViewById(R.id.rbtn_newest));
        // Sort buttons map to server types: popularity 1, newest 2, progress 3, total people 4. A
        // first tap on total people gives direction 1, and a second tap in a row flips it to 0.
        assertEquals(serverNames(2, 0), names(grid));
        AppTestSupport.tap(home.findViewById(R.id.rbtn_total_people));
        assertEquals(serverNames(4, 1), names(grid));
        AppTestSupport.tap(home.findViewById(R.id.rbtn_progress));
        assertEquals(serverNames(3, 0), names(grid));
        AppTestSupport.tap(home.findViewById(R.id.rbtn_total_people));
        AppTestSupport.tap(home.findViewById(R.id.rbtn_total_people));
        assertEquals(serverNames(4, 0), names(grid));
        AppTestSupport.tap(home.findViewById(R.id.rbtn_popularity));
        assertEquals(serverNames(1, 0), names(grid));

        // pull to refresh shows what the server has now, in the checked sort
        AppTestSupport.tap(home.findViewById(R.id.rbtn_newest));
        // With the copies removed, the refresh should show the server's own six goods.
        AppTestSupport.server().state().remove(copies, Collections.<Integer>emptyList());
        copies.clear();
        ((HomeFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_home)).onRefresh();
        AppTestSupport.settle();
        assertEquals(serverNames(2, 0), names(grid));
        assertEquals(6, names(grid).size());
    }

    @Test
    public void aGoodsItemWithoutALabelShowsNone() {
        int id = AppTestSupport.server().state().copyAuction(3);
        copies.add(id);
        // The label is cleared while holding the state's monitor, before the home screen loads.
        synchronized (AppTestSupport.server().state()) {
            AppTestSupport.server().state().auction(id).label = null;
        }
        startHome();
        GridView grid = home.findViewById(R.id.listView);
        int at = 0;
        while (((Goods) grid.getAdapter().getItem(at)).getId() != id) at++;
        // Child index equals adapter position here because the grid has not been scrolled.
        assertEquals(View.GONE, grid.getChildAt(at).findViewById(R.id.tv_label).getVisibility());
    }

    @Test
    public void addOneToTheCartFromHomeAsksALoggedOutUserToLogIn() {
        startHome();
        GridView grid = home.findViewById(R.id.listView);
        View add = grid.getChildAt(0).findViewById(R.id.iv_add_cart);
        opens(LoginActivity.class, () -> AppTestSupport.tap(add));

        // This member is logged in directly rather than through the screen; the same button then
        // adds one share.
        AppTestSupport.login("13900000002", "123456");
        int id = ((Goods) grid.getAdapter().getItem(0)).getId();
        Map<Integer, Integer> before = BrowseTest.cart();
        AppTestSupport.tap(add);
        assertEquals("加入购物车成功！", ShadowToast.getTextOfLatestToast());
        Map<Integer, Integer> after = BrowseTest.cart();
        // The quantity must grow by exactly one; the two snapshots are then passed to
        // BrowseTest.restore.
        assertEquals(BrowseTest.get(before, id) + 1, (int) after.get(id));
        BrowseTest.restore(before, after);
    }

    @Test
    public void gameBannerStartsTheGameWithTheTokenAndCloses() {
        startHome();
        AppTestSupport.loginDemo();
        Intent game = opens(AppActivity.class, () -> AppTestSupport.tap(home.findViewById(R.id.iv_start)));
        assertEquals(LoginHelper.getUserAuth().getAccess_token(), game.getStringExtra("accessToken"));
        AppTestSupport.tap(home.findViewById(R.id.iv_close));
        assertEquals(View.GONE, home.findViewById(R.id.rl_game).getVisibility());
    }

    // ---- helpers ----

    /** Runs the action and checks that it opened this screen; returns the intent. */
    static Intent opens(Class<?> screen, Runnable action) {
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes one intent, so looping until null empties the queue.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget what was started before
        }
        action.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void clickItem(AdapterView<?> view, int position) {
        // Passes the child view, position and adapter id, as a real tap on the item would.
        view.performItemClick(view.getChildAt(position), position, view.getAdapter().getItemId(position));
        AppTestSupport.settle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The texts the ticker shows from now on, in order. */
    private List<String> tickerTexts() {
        List<String> texts = new ArrayList<>();
        TextSwitcher ticker = home.findViewById(R.id.tv_notify);
        // A TextSwitcher alternates its children, so both are watched; only changes made after
        // this call are recorded, in order.
        for (int i = 0; i < ticker.getChildCount(); i++) {
            ((TextView) ticker.getChildAt(i)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    texts.add(s.toString());
                }
            });
        }
        return texts;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static int seconds(String hms) {
        String[] p = hms.split(":");
        // For example "01:02:03" gives 3600 + 120 + 3 = 3723.
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((Goods) grid.getAdapter().getItem(i)).getName());
        return names;
    }

    private static List<String> serverNames(int type, int direction) {
        List<String> names = new ArrayList<>();
        // Page 1, 14 items, in the given sort type and direction, as the grid should show them.
        for (Goods g : RetrofitUtils.getInstance().create(HomeApi.class).getAuctions(direction, 1, 14, type).toBlocking().first().getResult().getData()) {
            names.add(g.getName());
        }
        return names;
    }
}
