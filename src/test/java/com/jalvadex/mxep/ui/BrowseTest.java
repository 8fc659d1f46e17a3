/*
 * Robolectric tests for the search screen, the category list and the goods lists, each comparing
 * what an activity shows with answers fetched directly through RetrofitUtils. Tests that add
 * categories or auction copies on the server record their ids in categories and copies, and
 * tearDown removes them so later tests see only the seeded data. search types keywords and returns
 * the goods-list intent it opens, while reopen destroys a search screen and builds a new one to
 * prove the history was stored. cart, get and restore take a snapshot of the logged-in member's
 * cart and put it back afterwards.
 */
package com.jalvadex.mxep.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.Category;
import com.jalvadex.mxep.model.Goods;
import com.jalvadex.mxep.model.HotSearchBean;
import com.jalvadex.mxep.model.shoppingcart.CartBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.CategoryApi;
import com.jalvadex.mxep.network.apis.SearchApi;
import com.jalvadex.mxep.network.apis.ShoppingCartApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.goods.CategoryActivity;
import com.jalvadex.mxep.ui.goods.GoodsDetailActivity;
import com.jalvadex.mxep.ui.goods.GoodsListActivity;
import com.jalvadex.mxep.ui.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.jalvadex.mxep.AppTestSupport.tapChild;
import static com.jalvadex.mxep.ui.HomeTest.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, categories and the goods lists (the discover tab is in AppStartTest and LinksTest). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Ids returned by copyAuction in the current test; JUnit builds a new instance per test, so
     * this starts empty each time.
     */
    private final List<Integer> copies = new ArrayList<>();
    /**
     * Ids returned by addCategory in the current test, removed again by tearDown.
     */
    private final List<Integer> categories = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so added categories and copies never leak into
        // other tests.
        AppTestSupport.server().state().remove(copies, categories);
    }

    @Test
    public void searchFindsGoodsAndKeepsItsHistory() {
        ActivityController<SearchActivity> first = openSearch();
        SearchActivity search = first.get();
        List<String> hot = new ArrayList<>();
        // The hot keywords in the order the server gives them; the hot flow layout must show the
        // same tags in the same order.
        for (HotSearchBean b : RetrofitUtils.getInstance().create(SearchApi.class).searchByKeywords().toBlocking().first().getResult()) hot.add(b.getKeywords());
        assertEquals(hot, tags(search, R.id.flowlayout_hot));
        assertTrue(AppTestSupport.visibleTexts(search).contains("暂无搜索记录"));

        // The first search opens the goods list and stores "手机" as the only history tag.
        Intent results = search(search, "手机");
        assertEquals(Arrays.asList("手机"), tags(search, R.id.flowlayout_history));
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, results).setup().get();
        AppTestSupport.settle();
        // The searched keyword shows as the hint of the list's keyword field.
        assertEquals("手机", ((TextView) list.findViewById(R.id.et_keywords)).getHint().toString());
        List<String> found = names(list);
        assertTrue(found.toString(), found.contains("智能手机 64G") && found.contains("无线蓝牙耳机"));
        // The count text follows the rows loaded, e.g. two found names give "共2件商品".
        assertEquals("共" + found.size() + "件商品", text(list, R.id.tv_goods_num));

        // Tapping a hot tag also searches, so "耳机" joins the history in front of "手机", as checked
        // after reopening.
        assertEquals("耳机", opens(GoodsListActivity.class, () -> AppTestSupport.tap(tag(search, R.id.flowlayout_hot, "耳机"))).getStringExtra("keywords"));

        // the history is kept for the next visit, searched again and cleared
        ActivityController<SearchActivity> next = reopen(first);
        SearchActivity again = next.get();
        assertEquals(Arrays.asList("耳机", "手机"), tags(again, R.id.flowlayout_history));
        assertEquals("手机", opens(GoodsListActivity.class, () -> AppTestSupport.tap(tag(again, R.id.flowlayout_history, "手机"))).getStringExtra("keywords"));
        AppTestSupport.tap(again.findViewById(R.id.clear));
        assertEquals(0, tags(again, R.id.flowlayout_history).size());
        assertTrue(AppTestSupport.visibleTexts(again).contains("暂无搜索记录"));
        // A further reopen still shows no tags, so clearing removed the stored history and not
        // just the views.
        assertEquals(0, tags(reopen(next).get(), R.id.flowlayout_history).size());
    }

    @Test
    public void aKeywordWithACommaKeepsTheHistoryAtTenTags() {
        ActivityController<SearchActivity> first = openSearch();
        // Ten searches fill the history newest first: 词10 down to 词1.
        for (int i = 1; i <= 10; i++) search(first.get(), "词" + i);
        // The comma splits the keyword into two tags, both put in front; 词2 and 词1 fall off, so
        // exactly ten remain.
        search(first.get(), "手机,耳机");
        assertEquals(Arrays.asList("手机", "耳机", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词3"),
                tags(reopen(first).get(), R.id.flowlayout_history));
    }

    @Test
    public void aBlankKeywordIsRefused() {
        SearchActivity search = openSearch().get();
        EditText keywords = (EditText) search.findViewById(R.id.et_keywords);
        keywords.setText("   ");
        // Three spaces count as blank: no activity starts and nothing enters the history.
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppTestSupport.settle();
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(0, tags(search, R.id.flowlayout_history).size());
        assertTrue(AppTestSupport.visibleTexts(search).contains("暂无搜索记录"));
    }

    @Test
    public void categoriesPageAndOpenTheirGoods() {
        // Names run 分类0 to 分类11, so 分类11 is the last category added.
        for (int i = 0; i < 12; i++) categories.add(AppTestSupport.server().state().addCategory("分类" + i));
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        AppTestSupport.settle();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.rv_list);
        // The first page holds 15 rows, the page size also passed to getCategory below; the seed
        // plus 12 added categories give at least 15.
        assertEquals(15, data(rows).size());
        toEnd(rows);
        int total = RetrofitUtils.getInstance().create(CategoryApi.class).getCategory(1, 15).toBlocking().first().getResult().getTotal();
        // After a single extra page the list must hold every category the server counts.
        assertEquals(total, data(rows).size());
        assertEquals("分类11", ((Category) data(rows).get(total - 1)).getName());

        // Row 0 opens the goods list with the Category as a serializable extra; it is category 1.
        Intent goods = opens(GoodsListActivity.class, () -> AppTestSupport.tapRow(rows, 0));
        Category first = (Category) goods.getSerializableExtra("Category");
        assertEquals(1, first.getId());
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, goods).setup().get();
        AppTestSupport.settle();
        assertEquals(first.getName(), text(list, R.id.tvTitle));
        List<String> want = new ArrayList<>();
        // Expected names come from getCategoryGoods for category 1 with the same page size of 15.
        for (Goods g : RetrofitUtils.getInstance().create(CategoryApi.class).getCategoryGoods(1, 1, 15).toBlocking().first().getResult().getData()) want.add(g.getName());
        assertEquals(want, names(list));
    }

    @Test
    public void recommendedGoodsPageAndGoToTheCart() {
        // Thirteen copies of auction 1 make the recommended list long enough to need a second
        // page.
        for (int i = 0; i < 13; i++) copies.add(AppTestSupport.server().state().copyAuction(1));
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        AppTestSupport.settle();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
        assertEquals("精选商品", text(list, R.id.tvTitle));
        assertEquals("共15件商品", text(list, R.id.tv_goods_num));
        toEnd(rows);
        // Scrolling loads the next page: 15 rows become 16.
        assertEquals("共16件商品", text(list, R.id.tv_goods_num));

        // adding all needs a login; back from it the badge shows the cart
        Intent login = opens(LoginActivity.class, () -> AppTestSupport.tap(list.findViewById(R.id.tv_add_cart)));
        // The member logs in through AppTestSupport, and the cart is read before the list learns
        // of the login.
        AppTestSupport.login("13900000002", "123456");
        Map<Integer, Integer> before = cart();
        // Result code 501 from the login screen makes the list refresh, and its badge shows the
        // number of cart lines.
        shadowOf(list).receiveResult(login, 501, null);
        AppTestSupport.settle();
        assertEquals(String.valueOf(before.size()), text(list, R.id.tv_cart_num));

        Goods first = (Goods) data(rows).get(0);
        tapChild(rows, 0, R.id.iv_add_cart);
        assertEquals("加入购物车成功！", ShadowToast.getTextOfLatestToast());
        // The row's add button adds one of that goods, e.g. 3 in the cart before gives 4.
        assertEquals(get(before, first.getId()) + 1, (int) cart().get(first.getId()));
        AppTestSupport.tap(list.findViewById(R.id.tv_add_cart));
        Map<Integer, Integer> after = cart();
        for (Object g : data(rows)) {
            int id = ((Goods) g).getId();
            // Add-all adds one of every loaded row, so the first goods ends two up, e.g. 3 becomes
            // 5, and all others one up.
            assertEquals(get(before, id) + (id == first.getId() ? 2 : 1), (int) after.get(id));
        }
        assertEquals(String.valueOf(after.size()), text(list, R.id.tv_cart_num));
        // Puts the member's cart back so later tests start from the same quantities.
        restore(before, after);

        assertEquals(first.getId(), opens(GoodsDetailActivity.class, () -> AppTestSupport.tapRow(rows, 0)).getIntExtra("id", 0));
    }

    // ---- helpers ----

    /** Types the keywords and sends them from the keyboard; returns what that opened. */
    private static Intent search(SearchActivity screen, String words) {
        EditText keywords = (EditText) screen.findViewById(R.id.et_keywords);
        keywords.setText(words);
        // The send and settle run inside opens, which hands back the GoodsListActivity intent they
        // start.
        return opens(GoodsListActivity.class, () -> {
            keywords.onEditorAction(EditorInfo.IME_ACTION_SEND);
            AppTestSupport.settle();
        });
    }

    /** Leaves the search screen and comes back to a new one. */
    private static ActivityController<SearchActivity> reopen(ActivityController<SearchActivity> screen) {
        // The old screen is destroyed first, so the new one can only show history that was stored.
        screen.pause().stop().destroy();
        return openSearch();
    }

    /** Opens the search screen; as on a device, the keyword field has the focus. */
    private static ActivityController<SearchActivity> openSearch() {
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        AppTestSupport.settle();
        View keywords = screen.get().findViewById(R.id.et_keywords);
        // Both the view and the shadow are told, so the activity reports the keyword field as its
        // current focus.
        keywords.requestFocus();
        shadowOf(screen.get()).setCurrentFocus(keywords);
        return screen;
    }

    private static List<String> tags(SearchActivity screen, int layout) {
        ViewGroup group = (ViewGroup) screen.findViewById(layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }

    private static View tag(SearchActivity screen, int layout, String text) {
        ViewGroup group = (ViewGroup) screen.findViewById(layout);
        // indexOf gives -1 for a missing text, and getChildAt(-1) then returns null.
        return group.getChildAt(tags(screen, layout).indexOf(text));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<?> data(RecyclerView rows) {
        // The adapter's own list, so pages appended by load-more show up in later reads.
        return ((BaseQuickAdapter<?>) rows.getAdapter()).getData();
    }

    private static List<String> names(GoodsListActivity list) {
        List<String> names = new ArrayList<>();
        for (Object g : data((RecyclerView) list.findViewById(R.id.rv_list))) names.add(((Goods) g).getName());
        return names;
    }

    /** Scrolls to the end of the list, where the next page loads. */
    private static void toEnd(RecyclerView rows) {
        // The last position is the load-more row when it shows; binding it posts the next-page
        // request, which settle then lets run and answer.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppTestSupport.settle();
    }

    private static ShoppingCartApi cartApi() {
        return RetrofitUtils.getInstance().create(ShoppingCartApi.class);
    }

    /** The logged-in member's cart: auction id to quantity. */
    static Map<Integer, Integer> cart() {
        Map<Integer, Integer> lines = new HashMap<>();
        // Keyed by auction id; two lines for the same auction would keep only the last quantity.
        for (CartBean line : cartApi().getShoppingCart().toBlocking().first().getResult().getCarts()) {
            lines.put(line.getAuction_id(), line.getQuantity());
        }
        return lines;
    }

    static int get(Map<Integer, Integer> cart, int id) {
        // Goods absent from the cart count as quantity 0.
        return cart.containsKey(id) ? cart.get(id) : 0;
    }

    /** Puts the member's cart back as it was. */
    static void restore(Map<Integer, Integer> before, Map<Integer, Integer> now) {
        // Only ids still in the cart are visited: a line is set back to its old quantity, or
        // deleted if the test added it.
        for (int id : now.keySet()) {
            if (before.containsKey(id)) {
                cartApi().setQuantity(id, id, before.get(id)).toBlocking().first();
            } else {
                cartApi().delShoppingCart(String.valueOf(id)).toBlocking().first();
            }
        }
    }
}
