/*
 * Robolectric tests that follow links through the app and check which screen each one opens and
 * with what data. The links include the splash screen's web launch mode, browser pages and the
 * query parameters added to their URLs, mxep: links from banners, lists and messages, the share
 * sheet and the photo viewer. Each step builds a screen with open, takes the intent it started
 * with started or opens, and builds the next screen from that intent. Navigation is therefore
 * checked one hop at a time. WebView behaviour goes through Robolectric's ShadowWebView: a tapped
 * link is handed to the installed WebViewClient, and history entries are pushed by hand.
 */
package com.jalvadex.mxep.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.ui.browser.GestureImageviewActivity;
import com.jalvadex.mxep.ui.goods.GoodsDetailActivity;
import com.jalvadex.mxep.ui.mine.RechargeActivity;
import com.jalvadex.mxep.ui.profile.MessageActivity;
import com.jalvadex.mxep.ui.resale.ResaleListActivity;
import com.jalvadex.mxep.ui.share.ShareOrderListActivity;
import com.jalvadex.mxep.ui.winning.WinningDialogActivity;
import com.jalvadex.mxep.ui.wishlist.WishlistActivity;
import com.jalvadex.mxep.utils.UriUtils;
import com.redbird.MixProject.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;
import java.util.Arrays;

import static com.jalvadex.mxep.AppTestSupport.settle;
import static com.jalvadex.mxep.AppTestSupport.tap;
import static com.jalvadex.mxep.AppTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Launch modes, web pages, mxep: links, the share sheet and the photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void webLaunchModeOpensThePageWhoseBackWalksHistoryThenADoubleBackExits() {
        // The value setParam returns is kept and written back in the finally block, so a failing
        // splash assertion cannot leave web launch mode switched on.
        String mode = AppTestSupport.server().setParam("app_launch_mode", "1");
        Intent next;
        try {
            // Only the splash screen's choice depends on the parameter, so it is restored before
            // the page itself is built from the started intent.
            next = opens(open(SplashActivity.class, null), DisguiseActivity.class);
        } finally {
            AppTestSupport.server().setParam("app_launch_mode", mode);
        }
        DisguiseActivity page = open(DisguiseActivity.class, next);
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Logged out, the start page gets platform and app_name appended but no access token.
        assertEquals("http://mall.example/?platform=android&app_name=mxep", shadowOf(web).getLastLoadedUrl());
        // the shadow keeps no history of its own: each loaded page enters it as the engine's would
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());

        // a link on the page opens in place, so back returns to the first page
        followLink(web, "http://mall.example/goods/1");
        assertEquals("http://mall.example/goods/1", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // With two entries in history, back goes to the previous page instead of leaving the
        // screen.
        back(page);
        assertEquals("http://mall.example/?platform=android&app_name=mxep", web.getUrl());
        assertFalse(page.isFinishing());

        // At the first page, back only shows the confirmation toast and leaves the screen running.
        back(page);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // Turns a System.exit call into a SecurityException that carries the status, so the test
        // JVM keeps running and the exit code can be checked.
        SecurityManager exitRefused = new SecurityManager() {
            // Every other permission check is allowed, so installing this manager does not block
            // anything else the test or Robolectric does.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitRefused);
        try {
            // The second back in a row must reach System.exit; if it returns normally instead, the
            // test fails here.
            back(page);
            fail("the second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Cleared in finally so later tests never run with exit forbidden.
            System.setSecurityManager(null);
        }
        // Exit threw, so the screen was already finishing before System.exit was called.
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPagesCarryThePlatformAndTokenShowHtmlAndAskForLoginOnNeedloginLinks() {
        // logged out: the platform tag only
        LoginActivity loginScreen = open(LoginActivity.class, null);
        tap(loginScreen.findViewById(R.id.tv_agreement));
        // Logged out, a browser page gets only the platform tag.
        assertEquals("http://portal.example/#agreement?platform=android", lastUrl(open(BrowserActivity.class, started(loginScreen))));

        AppTestSupport.loginDemo();
        MainActivity main = open(MainActivity.class, null);
        GridView modules = (GridView) main.findViewById(R.id.gv_module);
        // Clicks the module grid's third cell (position 2, id 2) with no view; here it is the
        // lucky wheel entry.
        modules.performItemClick(null, 2, 2);
        BrowserActivity wheel = open(BrowserActivity.class, started(main));
        // Logged in, the page URL carries the session's access token after the platform tag.
        assertEquals("http://mall.example/#wheelprize?platform=android&access_token="
                + LoginHelper.getUserAuth().getAccess_token(), lastUrl(wheel));
        assertTrue(AppTestSupport.visibleTexts(wheel).contains("幸运大转盘"));

        WebView web = (WebView) wheel.findViewById(R.id.webview);
        // A needlogin=1 link is not loaded in place; it starts the login screen for a result.
        followLink(web, "http://mall.example/wheel?needlogin=1");
        ShadowActivity.IntentForResult login = shadowOf(wheel).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);

        // the goods' picture-and-text details: HTML with pictures fitted to the width
        GoodsDetailActivity goods = open(GoodsDetailActivity.class, new Intent().putExtra("id", 1));
        tap(goods.findViewById(R.id.layout_graphic_details));
        BrowserActivity details = open(BrowserActivity.class, started(goods));
        ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        // The detail HTML is loaded as data with a style prefix that stretches every img to the
        // page width.
        assertEquals("<style type=\"text/css\">img{width:100%}</style><p>5.5英寸屏幕，64G存储，全网通。</p>", html.data);
        assertEquals("text/html", html.mimeType);
    }

    @Test
    public void mxepLinksFromBannersDiscoverItemsAndMessagesOpenTheirScreens() {
        MainActivity main = open(MainActivity.class, null);
        // the banner showing 智能手机 (mxep://app?page=auctions&id=1)
        ViewPager banner = (ViewPager) main.findViewById(R.id.view_pager);
        // Jumps without animation so the page is in place once settle returns.
        banner.setCurrentItem(2, false);
        settle();
        // ViewPager children are not ordered by page, so the child on screen is the one whose left
        // edge equals the current scroll.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                tap(banner.getChildAt(i).findViewById(R.id.fresco_image));
            }
        }
        assertEquals(1, opens(main, GoodsDetailActivity.class).getIntExtra("id", 0));

        tap(main.findViewById(R.id.main_tab_discover));
        Fragment discover = main.getSupportFragmentManager().findFragmentById(R.id.fragment_discover);
        // The first discover row links to the share order list.
        tapRow((RecyclerView) discover.getView().findViewById(R.id.rv_list), 0);
        opens(main, ShareOrderListActivity.class);
        // 心愿单 logged out goes back to the main screen
        tapRow((RecyclerView) discover.getView().findViewById(R.id.rv_list), 1);
        opens(main, MainActivity.class);

        MessageActivity messages = open(MessageActivity.class, null);
        // The first message row carries a link to the share order list.
        tapRow((RecyclerView) messages.findViewById(R.id.rv_list), 0);
        opens(messages, ShareOrderListActivity.class);

        // every page the links know, as pushes and pages send them
        assertEquals("新人专享", link(main, "http://mall.example/#newcomer", BrowserActivity.class).getStringExtra("title"));
        link(main, "mxep://app?page=recharge", RechargeActivity.class);
        link(main, "mxep://app?page=message", MessageActivity.class);
        link(main, "mxep://app?page=resale", ResaleListActivity.class);
        // Logged out, fishgame opens login even without needlogin.
        link(main, "mxep://app?page=fishgame", LoginActivity.class);
        link(main, "mxep://app?page=recharge&needlogin=1", LoginActivity.class);
        // The winning page's query fields become intent extras; auction_date_id is parsed to an
        // int and goods_img is passed as thumb.
        Intent winning = link(main, "mxep://app?page=winning&auction_date_id=7&date_sn=170701&auction_name=手环"
                + "&share_uri=http://mall.example/s/7&goods_img=http://mall.example/g.png", WinningDialogActivity.class);
        assertEquals(7, winning.getIntExtra("auction_date_id", 0));
        assertEquals("170701", winning.getStringExtra("date_sn"));
        assertEquals("手环", winning.getStringExtra("auction_name"));
        assertEquals("http://mall.example/s/7", winning.getStringExtra("share_uri"));
        assertEquals("http://mall.example/g.png", winning.getStringExtra("thumb"));

        // Once logged in, links that needed a login open their own screens.
        AppTestSupport.loginDemo();
        link(main, "mxep://app?page=wishlist", WishlistActivity.class);
        link(main, "mxep://app?page=recharge&needlogin=1", RechargeActivity.class);
        // The fishgame screen receives the session's access token as the accessToken extra.
        assertEquals(LoginHelper.getUserAuth().getAccess_token(),
                link(main, "mxep://app?page=fishgame", AppActivity.class).getStringExtra("accessToken"));
    }

    @Test
    public void aBlankLinkOrOneWithoutAPageOpensNothing() {
        MainActivity main = open(MainActivity.class, null);
        UriUtils.openUri(main, " ", "空");
        UriUtils.openUri(main, "mxep://app?id=1", "无页面");
        UriUtils.openUri(main, "mxep://app?page=", "空页面");
        // None of the three calls may start anything: a blank URI, a query without page, and an
        // empty page.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aLinkWithoutASchemeOrANameOpensAWebPageTitledByThePage() {
        MainActivity main = open(MainActivity.class, null);
        // A null name leaves the browser title to the page.
        UriUtils.openUri(main, "mall.example/#newcomer", null);
        BrowserActivity page = open(BrowserActivity.class, opens(main, BrowserActivity.class));
        // The URI is loaded as given, with no scheme added; only the platform tag is appended.
        assertEquals("mall.example/#newcomer?platform=android", lastUrl(page));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Simulates the page reporting its title, which the screen then shows.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "新人专享");
        assertTrue(AppTestSupport.visibleTexts(page).contains("新人专享"));
    }

    @Test
    public void theShareSheetSharesTheBeanToATargetAndCancelCloses() {
        GoodsDetailActivity goods = open(GoodsDetailActivity.class, new Intent().putExtra("id", 1));
        tap(goods.findViewById(R.id.iv_share));
        Intent sheet = opens(goods, ShareActivity.class);
        // The sheet receives the goods' name, its share URL and the path of a local image file.
        assertEquals("智能手机 64G", sheet.getStringExtra("text"));
        assertEquals("http://mall.example/share/auctions/1", sheet.getStringExtra("targetUrl"));
        assertTrue(sheet.getStringExtra("media").endsWith("files/seed-goods-1.png"));

        ShareActivity share = open(ShareActivity.class, sheet);
        assertTrue(AppTestSupport.visibleTexts(share).containsAll(Arrays.asList("微信", "朋友圈", "QQ", "新浪微博", "QQ空间")));
        // Picks the second share target; the toast comes later, so the test waits for it.
        tapRow((RecyclerView) share.findViewById(R.id.rv_list), 1);
        AppTestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(share.isFinishing());

        // The same intent is reused for a fresh sheet so that cancel is checked on its own.
        ShareActivity again = open(ShareActivity.class, sheet);
        tap(again.findViewById(R.id.btn_cancel));
        assertTrue(again.isFinishing());
    }

    @Test
    public void thePhotoViewerOpensWithItsLayout() {
        GestureImageviewActivity viewer = open(GestureImageviewActivity.class, null);
        // The first child of the content frame is the root of the layout the viewer set.
        View content = ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof FrameLayout);
        assertTrue(content.isShown());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static Intent started(Activity from) {
        // Each call takes the next intent from the shadow's queue, so repeated calls see
        // successive starts in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        return next;
    }

    /** The next screen started from this one: of that class. */
    private static Intent opens(Activity from, Class<?> screen) {
        Intent next = started(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Follows a link named as the web banner is, and checks the screen it opens. */
    private static Intent link(Activity from, String uri, Class<?> screen) {
        // Every link gets the same name, which is why the http case expects the browser title
        // 新人专享.
        UriUtils.openUri(from, uri, "新人专享");
        return opens(from, screen);
    }

    private static String lastUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** A tap on a link: the WebView asks its client whether to load it. */
    private static void followLink(WebView web, String url) {
        // Calls the client directly as the engine would on a tap; the returned override decision
        // is ignored, and the test checks the shadow's last load or started activity instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        settle();
    }

    private static void back(Activity activity) {
        // Sends both the down and the up event, as a real key press does, so a handler that reacts
        // on either of them sees the press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }
}
