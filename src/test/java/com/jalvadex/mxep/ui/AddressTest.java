package com.jalvadex.mxep.ui;

import com.jalvadex.mxep.AppTestSupport;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.Address;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AddressApi;
import com.jalvadex.mxep.ui.address.AddressListActivity;
import com.jalvadex.mxep.ui.address.EditAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalvadex.mxep.ui.CartTest.addAddress;
import static com.jalvadex.mxep.ui.CartTest.confirm;
import static com.jalvadex.mxep.ui.CartTest.newMember;
import static com.jalvadex.mxep.ui.CartTest.open;
import static com.jalvadex.mxep.AppTestSupport.settle;
import static com.jalvadex.mxep.AppTestSupport.tap;
import static com.jalvadex.mxep.AppTestSupport.tapRow;
import static com.jalvadex.mxep.ui.CartTest.texts;
import static com.jalvadex.mxep.ui.CartTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address list, the address editor and its area picker. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void addressesAreAddedWithTheAreaPickerEditedMadeDefaultAndDeletedAfterConfirming() {
        newMember(0);
        addAddress("张三", 1);
        AddressListActivity list = open(AddressListActivity.class, new Intent());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);

        tap(list.findViewById(R.id.btn_add));
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        EditAddressActivity edit = open(EditAddressActivity.class, add.intent);
        assertEquals("新增收货地址", edit.getTitle().toString());
        fill(edit, R.id.et_consignee, "李四");
        fill(edit, R.id.et_mobile, "13700001111");
        fill(edit, R.id.et_street, "文三路9号");
        tap(edit.findViewById(R.id.et_area));
        DialogFragment area = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("AreaDialogFragment");
        RecyclerView areas = (RecyclerView) area.getView().findViewById(R.id.rv_list);
        assertEquals(Arrays.asList("选择地区", "北京市", "广东省", "浙江省"), texts(area.getView()));
        tapRow(areas, 2);
        assertEquals(Arrays.asList("选择地区", "杭州市"), texts(area.getView()));
        tapRow(areas, 0);
        tapRow(areas, 1);
        assertFalse(area.isAdded());
        assertEquals("浙江省 杭州市 滨江区", ((TextView) edit.findViewById(R.id.et_area)).getText().toString());
        edit.findViewById(R.id.sb_default).performClick();
        save(edit);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(200, shadowOf(edit).getResultCode());
        shadowOf(list).receiveResult(add.intent, 200, null);
        settle();
        assertEquals(Arrays.asList("张三", "13912345678", "广东省广州市天河区体育西路1号", "李四", "13700001111", "默认",
                "浙江省杭州市滨江区文三路9号"), texts(rows).subList(0, 7));

        tapRow(rows, 1);
        edit = open(EditAddressActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        assertEquals("编辑收货地址", edit.getTitle().toString());
        assertEquals("浙江省 杭州市 滨江区", ((TextView) edit.findViewById(R.id.et_area)).getText().toString());
        fill(edit, R.id.et_street, "文三路10号");
        save(edit);
        assertEquals("文三路10号", addresses().get(1).getStreet());

        touch(rows, rows.getChildAt(0).findViewById(R.id.iv_selected), false);
        assertEquals(1, addresses().get(0).getIs_default());
        assertEquals(0, addresses().get(1).getIs_default());
        touch(rows, rows.getChildAt(1), true);
        confirm();
        assertEquals(1, addresses().size());
        assertFalse(texts(rows).contains("李四"));
    }

    @Test
    public void aListLongerThanAPageReloadsFromTheFirstPageAfterANewDefaultOrAnEdit() {
        newMember(0);
        for (int i = 0; i < 17; i++) addAddress("收货人" + i, 0);
        AddressListActivity list = open(AddressListActivity.class, new Intent());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
        rows.scrollToPosition(16);
        settle();
        assertEquals(onServer(17), shown(rows));
        touch(rows, rows.getChildAt(0).findViewById(R.id.iv_selected), false);
        assertEquals(onServer(shown(rows).size()), shown(rows));
        rows.scrollToPosition(16);
        settle();
        tapRow(rows, 16);
        EditAddressActivity edit = open(EditAddressActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        fill(edit, R.id.et_street, "文三路10号");
        save(edit);
        shadowOf(list).receiveResult(new Intent(list, EditAddressActivity.class), 200, null);
        settle();
        assertEquals(onServer(shown(rows).size()), shown(rows));
    }

    @Test
    public void theEditorRefusesAnAddressWithAMissingField() {
        newMember(0);
        EditAddressActivity edit = open(EditAddressActivity.class, new Intent());
        save(edit);
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
        fill(edit, R.id.et_consignee, "李四");
        save(edit);
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        fill(edit, R.id.et_mobile, "13700001111");
        fill(edit, R.id.et_street, "文三路9号");
        save(edit);
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertTrue(addresses().isEmpty());
    }

    private static void fill(EditAddressActivity edit, int id, String text) {
        ((TextView) edit.findViewById(id)).setText(text);
    }

    /** Taps the action bar's save item. */
    private static void save(EditAddressActivity edit) {
        tap(withText(edit.getWindow().getDecorView(), "保存"));
    }

    /** Each address the list shows, as its id and street. */
    private static List<String> shown(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (Object a : ((BaseQuickAdapter<?>) rows.getAdapter()).getData()) out.add(((Address) a).getId() + ((Address) a).getStreet());
        return out;
    }

    /** The first n addresses the server holds, as the list shows them. */
    private static List<String> onServer(int n) {
        List<String> out = new ArrayList<>();
        for (int page = 1; page <= 2; page++) {
            for (Address a : RetrofitUtils.getInstance().create(AddressApi.class).getAddress(page, 15).toBlocking().first().getResult().getData()) {
                out.add(a.getId() + a.getStreet());
            }
        }
        return out.subList(0, Math.min(n, out.size()));
    }

    private static List<Address> addresses() {
        return RetrofitUtils.getInstance().create(AddressApi.class).getAddress(1, 15).toBlocking().first().getResult().getData();
    }

    /** Touches this view in a row of the list, as a tap or a long press. */
    private static void touch(RecyclerView list, View target, boolean longPress) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationOnScreen(at);
        list.getLocationOnScreen(origin);
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis() + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
