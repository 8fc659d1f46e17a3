/*
 * Robolectric tests that start the app the way the launcher does and check what the main screen
 * shows. launch() is shared by both tests: it asserts that the launcher intent targets
 * SplashActivity, that the splash starts MainActivity and finishes itself, and then builds
 * MainActivity from that same intent. One test compares the home list with the goods the server
 * returns. The other taps each tab in turn and ends on the cart, which for a logged-out user
 * starts the login screen instead.
 */
package com.jalvadex.mxep.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.HomeApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.jalvadex.mxep.AppTestSupport.settle;
import static com.jalvadex.mxep.AppTestSupport.tap;
import static com.jalvadex.mxep.AppTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any activity being built, so every launch begins from
        // AppTestSupport's setup.
        AppTestSupport.start();
    }

    /** Starts the app as the launcher does and follows the splash screen to the main screen. */
    private MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // settle runs the work the splash has queued, so its start of the next activity is
        // recorded before getNextStartedActivity reads it.
        settle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // MainActivity is built from the exact intent the splash sent, so any extras it carries
        // reach the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return main;
    }

    @Test
    public void theAppStartsOnTheMainScreenShowingTheServersGoods() {
        MainActivity main = launch();

        // The expected goods come straight from the server's API, and only the first two names are
        // checked, so the server must return at least two.
        List<Goods> goods = RetrofitUtils.getInstance().create(HomeApi.class)
                .getAuctions(0, 1, 10, 1).toBlocking().first().getResult().getData();
        List<String> texts = visibleTexts(main);
        assertTrue(texts.toString(), texts.contains(goods.get(0).getName()));
        assertTrue(texts.contains(goods.get(1).getName()));
    }

    @Test
    public void eachTabOpensAndTheCartAsksALoggedOutUserToLogIn() {
        MainActivity main = launch();

        tap(main.findViewById(R.id.main_tab_announce));
        // the seeded draws: period 102001 of 无线蓝牙耳机 won by 幸运星
        List<String> texts = visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("无线蓝牙耳机") && texts.contains("获奖者：幸运星"));

        tap(main.findViewById(R.id.main_tab_discover));
        assertTrue(visibleTexts(main).contains("晒单分享"));

        tap(main.findViewById(R.id.main_tab_mine));
        // A logged-out mine tab shows the click_login text instead of member details.
        assertTrue(visibleTexts(main).contains(main.getString(R.string.click_login)));

        // For a logged-out user the cart tab does not show a cart; it starts LoginActivity, which
        // is read back from the shadow.
        tap(main.findViewById(R.id.main_tab_cart));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
