/*
 * Tests the prize screens, the win pop-up, the order-sharing and wish screens with their photo
 * picking, and the photo album under Robolectric. Tests that need a prize first win one with
 * winPrize(), which buys out auction 4 through the cart API and advances the server's clock until
 * the reward history has an entry. Screens are opened and tapped in turn. Intents a screen started
 * are taken with getNextStartedActivity, and the child screen's result is handed back by hand with
 * receiveResult, since Robolectric does not deliver results. After each user action, status()
 * reads the prize order's status from the server to confirm what the action did. Helpers such as
 * resell, pickAddress and pickPhoto each play one child screen from the start intent to the
 * result.
 */
package com.jalvadex.mxep.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.Share;
import com.jalvadex.mxep.model.album.ImageItem;
import com.jalvadex.mxep.model.discover.WishlistBean;
import com.jalvadex.mxep.model.message.MessageBean;
import com.jalvadex.mxep.model.order.RewardBean;
import com.jalvadex.mxep.model.shoppingcart.CartBean;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.network.apis.OrderApi;
import com.jalvadex.mxep.network.apis.ShareApi;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.network.apis.WishlistApi;
import com.jalvadex.mxep.ui.address.AddressListActivity;
import com.jalvadex.mxep.ui.album.ImageGridActivity;
import com.jalvadex.mxep.ui.album.PhotoAlbumActivity;
import com.jalvadex.mxep.ui.album.UseCameraActivity;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.ui.profile.MessageActivity;
import com.jalvadex.mxep.ui.share.ShareOrderActivity;
import com.jalvadex.mxep.ui.winning.ResellActivity;
import com.jalvadex.mxep.ui.winning.WinningActivity;
import com.jalvadex.mxep.ui.winning.WinningDetailActivity;
import com.jalvadex.mxep.ui.winning.WinningDialogActivity;
import com.jalvadex.mxep.ui.wishlist.FillinWishlistActivity;
import com.jalvadex.mxep.ui.wishlist.WishlistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static com.jalvadex.mxep.AppTestSupport.settle;
import static com.jalvadex.mxep.AppTestSupport.tap;
import static com.jalvadex.mxep.AppTestSupport.tapChild;
import static com.jalvadex.mxep.AppTestSupport.tapRow;
import static com.jalvadex.mxep.AppTestSupport.visibleTexts;
import static com.jalvadex.mxep.AppTestSupport.waitFor;
import static com.jalvadex.mxep.ui.SeckillTest.addAddress;
import static com.jalvadex.mxep.ui.SeckillTest.api;
import static com.jalvadex.mxep.ui.SeckillTest.confirmDialog;
import static com.jalvadex.mxep.ui.SeckillTest.newMember;
import static com.jalvadex.mxep.ui.SeckillTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests share no fields, and all state lives on the server reached through api() and
 * AppTestSupport.server().
 */
@RunWith(RobolectricTestRunner.class)
public class PrizesTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of the member and prize set-up each test does.
        AppTestSupport.start();
    }

    @Test
    public void aPrizeIsResoldTakenBackThenSoldToTheShopAndThePayoutConfirmed() throws Exception {
        newMember();
        // The prize's order id is the key that status() queries.
        int prize = winPrize().getOrder_id();
        WinningActivity list = open(WinningActivity.class, null);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);

        tapChild(rows, 0, R.id.btn_resell);
        resell(list, "8");
        // A resale at discount 8 moves the order to status 10.
        assertEquals(10, status(prize));
        tapChild(rows, 0, R.id.btn_retrieve);
        confirmDialog();
        // Taking the resale back returns the order to status 3, the same status an untouched prize
        // keeps in the refusal tests below.
        assertEquals(3, status(prize));

        tapChild(rows, 0, R.id.btn_resell);
        // A null discount chooses the sale to the shop, and the status becomes 11.
        resell(list, null);
        assertEquals(11, status(prize));
        assertTrue(visibleTexts(list).contains("等待转账"));
        // After the server state advances by 121 and the list refreshes, the row offers
        // btn_confirm_collect.
        AppTestSupport.server().state().advance(121);
        list.onRefresh();
        settle();
        tapChild(rows, 0, R.id.btn_confirm_collect);
        assertEquals(100, status(prize));
        // Once the payout is confirmed the status is 100, and the row offers 晒单.
        assertTrue(visibleTexts(list).contains("晒单"));
    }

    @Test
    public void theDetailShowsEachStepAndTakesTheSameActions() throws Exception {
        // An address is added first so that the address picker has a row to tap.
        addAddress(newMember(), "建国路1号");
        int prize = winPrize().getOrder_id();
        WinningActivity list = open(WinningActivity.class, null);
        tapRow((RecyclerView) list.findViewById(R.id.rv_list), 0);
        WinningDetailActivity detail = open(WinningDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // Before any action, the detail shows the first step with both choices, 转卖 and 立即领取.
        assertTrue(visibleTexts(detail).containsAll(Arrays.asList("确认信息", "请选择智能手环的收货地址", "转卖", "立即领取")));

        tap(detail.findViewById(R.id.btn_resell));
        resell(detail, "8");
        assertTrue(visibleTexts(detail).containsAll(Arrays.asList("转卖确认", "等待交易", "收回")));
        tap(detail.findViewById(R.id.btn_retrieve));
        confirmDialog();
        assertEquals(3, status(prize));

        tap(detail.findViewById(R.id.tv_add_address));
        pickAddress(detail);
        List<String> texts = visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("确认收货地址", "请等待派发奖品...", "张三", "北京市北京市朝阳区建国路1号")));
        // Picking the address fills the second step's value.
        assertFalse(((TextView) detail.findViewById(R.id.tv_step_value2)).getText().toString().isEmpty());

        AppTestSupport.server().state().ship(prize);
        // After the server ships the prize, refreshing the detail brings up btn_confirm_receipt.
        detail.onRefresh();
        settle();
        tap(detail.findViewById(R.id.btn_confirm_receipt));
        assertEquals(100, status(prize));
        assertTrue(detail.findViewById(R.id.tv_step_value4).isShown() && detail.findViewById(R.id.btn_share_order).isShown());
        // The detail sets result 101 after confirming receipt.
        assertEquals(101, shadowOf(detail).getResultCode());
    }

    @Test
    public void theWinMessageOpensThePopUpWhichSharesAndLeadsToThePrizes() throws Exception {
        newMember();
        RewardBean prize = winPrize();
        MessageActivity messages = open(MessageActivity.class, null);
        RecyclerView rows = (RecyclerView) messages.findViewById(R.id.rv_list);
        int row = 0;
        // Other messages may come before the win notice, so rows are scanned by title instead of
        // assuming the first one.
        while (!"恭喜您中奖了".equals(((MessageBean) ((BaseQuickAdapter<?>) rows.getAdapter()).getItem(row)).getTitle())) {
            row++;
        }
        tapRow(rows, row);
        WinningDialogActivity popUp = open(WinningDialogActivity.class, shadowOf(messages).getNextStartedActivity());
        // The pop-up names the prize and the period the reward record gives.
        assertTrue(visibleTexts(popUp).containsAll(Arrays.asList("智能手环", "恭喜您在第" + prize.getDate_sn() + "期中奖")));

        tap(popUp.findViewById(R.id.btn_share_friend));
        Intent share = shadowOf(popUp).getNextStartedActivity();
        assertEquals("智能手环", share.getStringExtra("text"));
        // The share link ends in auctions/4, the auction winPrize buys out.
        assertTrue(share.getStringExtra("targetUrl").endsWith("auctions/4"));
        tap(popUp.findViewById(R.id.btn_now_receive));
        assertEquals(WinningActivity.class.getName(), shadowOf(popUp).getNextStartedActivity().getComponent().getClassName());
        // The receive button opens the prize list and closes the pop-up.
        assertTrue(popUp.isFinishing());
    }

    @Test
    public void aPrizeIsReceivedConfirmedWhenItArrivesThenSharedWithPhotosFromCameraAndAlbum() throws Exception {
        addAddress(newMember(), "建国路1号");
        int prize = winPrize().getOrder_id();
        WinningActivity list = open(WinningActivity.class, null);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
        assertTrue(visibleTexts(list).containsAll(Arrays.asList("智能手环", "转卖", "立即领取")));
        tapChild(rows, 0, R.id.btn_now_receive);
        pickAddress(list);
        // Receiving with the picked address moves the prize to status 20.
        assertEquals(20, status(prize));
        assertTrue(visibleTexts(list).contains("等待发货"));
        AppTestSupport.server().state().ship(prize);
        list.onRefresh();
        settle();
        tapChild(rows, 0, R.id.btn_confirm_receipt);
        // After shipping and a refresh, confirming receipt brings the status to 100.
        assertEquals(100, status(prize));

        tapChild(rows, 0, R.id.btn_share_order);
        Intent start = shadowOf(list).getNextStartedActivity();
        ShareOrderActivity share = open(ShareOrderActivity.class, start);
        // The share screen shows the prize name and the period passed to it as the datesn extra.
        assertTrue(visibleTexts(share).containsAll(Arrays.asList("智能手环", "期号：" + start.getStringExtra("datesn"))));

        GridView grid = (GridView) share.findViewById(R.id.gridView);
        // One photo comes from the camera and one from the album, so both pick paths feed the
        // upload.
        addPhoto(share, grid, true);
        addPhoto(share, grid, false);
        type(share, R.id.et_desc, "收到了，很好用");
        tap(share.findViewById(R.id.btn_submit));
        assertEquals("晒单成功！", ShadowToast.getTextOfLatestToast());
        // The newest share listed for auction 4 must carry the typed text and both pictures.
        Share posted = api(ShareApi.class).listShare(4, 1, 1).toBlocking().first().getResult().getData().get(0);
        assertEquals("收到了，很好用", posted.getDesc());
        assertEquals(2, posted.getPictures().size());
        shadowOf(list).receiveResult(start, shadowOf(share).getResultCode(), null);
        settle();
        // Once the share screen's result is handed back, the row no longer offers 晒单.
        assertFalse(visibleTexts(list).contains("晒单"));
    }

    @Test
    public void aWishIsPublishedWithThePhotosShownAtSubmitAndListedWithItsPicturesAndLink() throws Exception {
        newMember();
        WishlistActivity wishes = open(WishlistActivity.class, null);
        tap(wishes.findViewById(R.id.btnClick));
        Intent start = shadowOf(wishes).getNextStartedActivity();
        FillinWishlistActivity form = open(FillinWishlistActivity.class, start);
        type(form, R.id.et_name, "扫地机器人");
        type(form, R.id.et_short_intro, "能拖地的");
        type(form, R.id.et_url, "http://mall.example/robot");
        GridView grid = (GridView) form.findViewById(R.id.gridView);
        for (int i = 0; i < 5; i++) {
            // Even indices 0, 2 and 4 take the camera, and 1 and 3 take the album.
            addPhoto(form, grid, i % 2 == 0);
        }
        // 提交 at once after picking a sixth: the five pictures shown are published
        pickPhoto(form, grid, false);
        tap(form.findViewById(R.id.btn_submit));
        // Submitting is asynchronous, so the test waits for result 101 before reading the server.
        waitFor(() -> shadowOf(form).getResultCode() == 101);
        settle();
        assertEquals(6, grid.getAdapter().getCount());
        List<WishlistBean> mine = api(WishlistApi.class).getWishlists(1, 15).toBlocking().first().getResult().getData();
        assertEquals(1, mine.size());
        // The wish's pictures come as one comma-separated string, and it must name exactly five.
        assertEquals(5, mine.get(0).getPictures().split(",").length);

        shadowOf(wishes).receiveResult(start, 101, null);
        settle();
        RecyclerView rows = (RecyclerView) wishes.findViewById(R.id.rv_list);
        assertTrue(visibleTexts(wishes).contains("扫地机器人"));
        // Row 0's image grid shows all five pictures of the wish.
        assertEquals(5, ((GridView) rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.gv_img)).getAdapter().getCount());
        tapChild(rows, 0, R.id.tv_show_link);
        assertEquals(BrowserActivity.class.getName(), shadowOf(wishes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWishPublishedBelowALongListShowsAtItsTop() throws Exception {
        newMember();
        String picture = AppTestSupport.server().baseUrl() + "files/seed-banner-1.png";
        for (int i = 0; i < 16; i++) {
            // Sixteen wishes are published straight through the API, one more than the first page.
            api(WishlistApi.class).publish("心愿" + i, picture, "简介", "").toBlocking().first();
        }
        WishlistActivity wishes = open(WishlistActivity.class, null);
        RecyclerView rows = (RecyclerView) wishes.findViewById(R.id.rv_list);
        BaseQuickAdapter<?> shown = (BaseQuickAdapter<?>) rows.getAdapter();
        rows.scrollToPosition(15);
        settle();
        // Scrolling to position 15 loads the second page, so all 16 are in the adapter.
        assertEquals(16, shown.getData().size());
        rows.scrollToPosition(16);
        settle();
        tap(wishes.findViewById(R.id.btnClick));
        // The new wish is published through the API while the form is open, and only result 101 is
        // handed back.
        api(WishlistApi.class).publish("扫地机器人", picture, "能拖地的", "").toBlocking().first();
        shadowOf(wishes).receiveResult(shadowOf(wishes).getNextStartedActivity(), 101, null);
        settle();
        // The same adapter now starts with the new wish, so the result reloaded the list from the
        // top.
        assertEquals("扫地机器人", ((WishlistBean) shown.getItem(0)).getName());
    }

    @Test
    public void aResaleDiscountOfTenOrMoreIsRefused() throws Exception {
        newMember();
        int prize = winPrize().getOrder_id();
        WinningActivity list = open(WinningActivity.class, null);
        tapChild((RecyclerView) list.findViewById(R.id.rv_list), 0, R.id.btn_resell);
        // The helper passes the result back only if the screen finishes, and a refused discount
        // leaves it open.
        ResellActivity resell = resell(list, "10");
        assertEquals("折扣系数取值0-10之间！", ShadowToast.getTextOfLatestToast());
        assertFalse(resell.isFinishing());
        // The prize keeps status 3, so the refusal changed nothing on the server.
        assertEquals(3, status(prize));
    }

    @Test
    public void theResaleOffersThePlatformDiscountAndTakesALonePointAsNoDiscount() throws Exception {
        newMember();
        int prize = winPrize().getOrder_id();
        // setParam answers the previous value, which the finally block restores once the list has
        // opened.
        String platform = AppTestSupport.server().setParam("platform_discount", "8");
        WinningActivity list;
        try {
            list = open(WinningActivity.class, null);
        } finally {
            AppTestSupport.server().setParam("platform_discount", platform);
        }
        tapChild((RecyclerView) list.findViewById(R.id.rv_list), 0, R.id.btn_resell);
        ResellActivity resell = open(ResellActivity.class, shadowOf(list).getNextStartedActivity());
        EditText discount = (EditText) resell.findViewById(R.id.et_discount);
        // The parameter was restored before the resale screen opened, yet it still offers 8.0, so
        // the platform discount comes from what the list read.
        assertEquals("8.0", discount.getText().toString());
        TextView payout = (TextView) resell.findViewById(R.id.et_amount);
        String shown = payout.getText().toString();

        discount.setText(".");
        // A lone "." leaves the shown payout as it was.
        assertEquals(shown, payout.getText().toString());
        type(resell, R.id.et_account, "zhang@example.com");
        type(resell, R.id.et_realname, "张三");
        tap(resell.findViewById(R.id.btn_confirm));
        confirmDialog();
        assertEquals("请输入折扣系数！", ShadowToast.getTextOfLatestToast());
        // Confirming with "." is refused with a toast, and the status stays at 3.
        assertEquals(3, status(prize));

        discount.setText("5");
        tap(resell.findViewById(R.id.layout_sale_type));
        chooseItem(1);
        // Choosing the shop sale puts the discount back to the platform's 8.0, replacing the typed
        // 5.
        assertEquals("8.0", discount.getText().toString());
    }

    @Test
    public void theAlbumListsTheGalleryAsItIsAtEachOpening() {
        List<Object[]> gallery = new ArrayList<>();
        // Registers a fake provider for the "media" authority that answers image queries from the
        // gallery list.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                // Only URIs whose path ends in /media get rows; any other query answers an empty
                // cursor with the asked columns.
                if (uri.getPath().endsWith("/media")) gallery.forEach(cursor::addRow);
                // Each query copies the list as it is at that moment, so rows added later show at
                // the next opening.
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
        // Grants the permission needed to read images so the album can query the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        gallery.add(new Object[]{1L, "/sdcard/DCIM/a.jpg", "7", "Camera"});
        assertTrue(visibleTexts(open(PhotoAlbumActivity.class, null)).containsAll(Arrays.asList("Camera", "1张")));
        gallery.add(new Object[]{2L, "/sdcard/DCIM/b.jpg", "7", "Camera"});
        // Opening the album again after adding a picture shows 2张, read afresh and not kept from
        // the first opening.
        assertTrue(visibleTexts(open(PhotoAlbumActivity.class, null)).containsAll(Arrays.asList("Camera", "2张")));
    }

    /** In the address picker the host has just opened, the user taps their first address. */
    private static void pickAddress(Activity host) {
        // The picker is the screen the host started last.
        Intent pick = shadowOf(host).getNextStartedActivity();
        AddressListActivity addresses = open(AddressListActivity.class, pick);
        tapRow((RecyclerView) addresses.findViewById(R.id.rv_list), 0);
        // Both the picker's result code and its result intent go back, since the chosen address
        // travels in the intent.
        shadowOf(host).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        settle();
    }

    /**
     * In the resale screen the host has just opened: a custom resale at this discount (null: a sale to the
     * shop), confirmed; what it answers goes back to the host.
     */
    private static ResellActivity resell(Activity host, String discount) {
        Intent start = shadowOf(host).getNextStartedActivity();
        ResellActivity resell = open(ResellActivity.class, start);
        if (discount != null) {
            type(resell, R.id.et_discount, discount);
        } else {
            tap(resell.findViewById(R.id.layout_sale_type));
            // Item 1 of the sale-type dialog is the sale to the shop.
            chooseItem(1);
        }
        type(resell, R.id.et_account, "zhang@example.com");
        type(resell, R.id.et_realname, "张三");
        tap(resell.findViewById(R.id.btn_confirm));
        // The confirm step shows a dialog, which confirmDialog answers before the resale is sent.
        confirmDialog();
        if (resell.isFinishing()) {
            shadowOf(host).receiveResult(start, shadowOf(resell).getResultCode(), null);
            settle();
        }
        return resell;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void chooseItem(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may be the support or the framework AlertDialog, and both expose their list
        // this way.
        ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        // performItemClick needs a row view, so the adapter builds one for the chosen position.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        settle();
    }

    /** Adds a photo as the user does and waits until the grid shows it. */
    private static void addPhoto(Activity screen, GridView grid, boolean camera) throws Exception {
        int count = grid.getAdapter().getCount();
        pickPhoto(screen, grid, camera);
        // At six entries the grid no longer grows, so the wait also ends when the count was
        // already 6.
        waitFor(() -> grid.getAdapter().getCount() > count || count == 6);
        settle();
    }

    /** Picks a photo as the user does: the add tile, then a real small picture from the camera or an album. */
    private static void pickPhoto(Activity screen, GridView grid, boolean camera) throws Exception {
        int count = grid.getAdapter().getCount();
        // The last tile of the grid is the one that opens the camera-or-album choice.
        grid.performItemClick(null, count - 1, count - 1);
        settle();
        // A file name from nanoTime keeps each photo separate in the cache directory.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        // Writes a real 64×48 JPEG so the screens load an actual image file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", image);
        Intent result;
        if (camera) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // The camera path needs both the camera permission and mounted external storage before
            // item 0 is chosen.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            chooseItem(0);
            // The camera screen's result carries the file path under image_path.
            result = new Intent().putExtra("image_path", image.getAbsolutePath());
        } else {
            chooseItem(1);
            // what PhotoAlbumActivity passes on from the album's picture grid
            ArrayList<ImageItem> album = new ArrayList<>(Arrays.asList(new ImageItem()));
            album.get(0).imagePath = image.getAbsolutePath();
            // Opens the album's picture grid with a single item pointing at the new file, and
            // tapping it yields the result the album passes on.
            ImageGridActivity pictures = open(ImageGridActivity.class, new Intent().putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, album));
            ((GridView) pictures.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
            result = shadowOf(pictures).getResultIntent();
        }
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The screen must have started the camera or the album screen, matching the path taken.
        assertEquals((camera ? UseCameraActivity.class : PhotoAlbumActivity.class).getName(), started.getComponent().getClassName());
        // The result goes back with RESULT_OK for the camera and 0x193 for the album, together
        // with the intent built above.
        shadowOf(screen).receiveResult(started, camera ? Activity.RESULT_OK : 0x193, result);
    }

    private static int status(int prize) {
        // Answers the prize order's status as the server reports it.
        return api(OrderApi.class).getRewardHistory(prize).toBlocking().first().getResult().getStatus();
    }

    /** Wins a prize for the logged-in member: the open period of the ten-share auction bought out and drawn. */
    private static RewardBean winPrize() {
        ShoppingCartApi cart = api(ShoppingCartApi.class);
        for (int tries = 0; tries < 3; tries++) {
            // Each round adds auction 4 to the cart, raises the line to what remains open, settles
            // and pays.
            cart.setIncrease(4, 1).toBlocking().first();
            CartBean line = cart.getShoppingCart().toBlocking().first().getResult().getCarts().get(0);
            cart.setQuantity(4, 4, line.getRemain()).toBlocking().first();
            String sn = cart.doSettlement(0).toBlocking().first().getResult().getOrder_sn();
            assertEquals(0, cart.orderPayment(sn).toBlocking().first().getErr_code());
            // Advancing the server state by 61 gets the bought-out period drawn.
            AppTestSupport.server().state().advance(61);
            List<RewardBean> prizes = api(MineApi.class).getRewardHistory(1, 1).toBlocking().first().getResult().getData();
            // The first reward on the history page is taken as the won prize.
            if (!prizes.isEmpty()) {
                return prizes.get(0);
            }
        }
        // Three rounds without a reward fail the test.
        throw new AssertionError("no prize won");
    }
}
