/*
 * Drives the member profile screen under Robolectric against the test API server from
 * AppTestSupport, and checks both what the screens show and what the server stored. Most tests log
 * in a freshly registered member whose password is 123456, then open UserInfoActivity. Child
 * screens are opened from the intent the profile screen launched. For screens started for a
 * result, returnTo feeds the child's result code and intent back so the profile can update.
 * Typing, tapping, opening and toast reading come from AccountsTest helpers, and settle lets
 * pending work finish before each check.
 */
package com.jalvadex.mxep.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.controller.UploadImageController;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.profile.BindMobileActivity;
import com.jalvadex.mxep.ui.profile.NicknameActivity;
import com.jalvadex.mxep.ui.profile.PasswordActivity;
import com.jalvadex.mxep.ui.profile.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static com.jalvadex.mxep.AppTestSupport.server;
import static com.jalvadex.mxep.ui.AccountsTest.click;
import static com.jalvadex.mxep.ui.AccountsTest.open;
import static com.jalvadex.mxep.ui.AccountsTest.toast;
import static com.jalvadex.mxep.ui.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen and the screens it opens: gender, nickname, password, mobile, avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // Runs before each test; SeckillTest keeps the ApiServer this returns, while here the
        // server is reached through server().
        AppTestSupport.start();
    }

    @Test
    public void profileShowsTheMemberAndChangesTheGender() {
        String mobile = member();
        UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals(mobile, text(info, R.id.tv_mobile));
        assertEquals(server().state().memberByMobile(mobile).nick_name, text(info, R.id.tv_nickname));
        // The freshly registered member's sex label starts empty.
        assertEquals("", text(info, R.id.tv_sex));

        click(info, R.id.layout_sex);
        // The sex row opens a list dialog, which is the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Position 1 is the second entry; it shows 女 on the profile and is stored on the server as
        // gender 2.
        items.performItemClick(items.getChildAt(1), 1, 1);
        // Lets the update and its callback run before the dialog and the labels are checked.
        AppTestSupport.settle();
        assertFalse(dialog.isShowing());
        assertEquals("女", text(info, R.id.tv_sex));
        assertEquals(2, server().state().memberByMobile(mobile).gender);
    }

    @Test
    public void theNicknameChangesAndABlankOneIsRefused() {
        String mobile = member();
        UserInfoActivity info = open(UserInfoActivity.class);
        click(info, R.id.layout_nickname);
        // The nickname screen is started for a result, so the launched intent is kept to deliver
        // that result back later.
        IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        NicknameActivity nickname = open(NicknameActivity.class, started.intent);
        // Two spaces count as blank: the save is refused with a toast and the screen stays open.
        type(nickname, R.id.et_nickname, "  ");
        save(nickname);
        assertEquals("请输入昵称", toast());
        assertFalse(nickname.isFinishing());

        type(nickname, R.id.et_nickname, "追梦人");
        save(nickname);
        // The profile label changes only after the nickname screen's result is delivered back to
        // it.
        returnTo(info, started, nickname);
        assertEquals("追梦人", text(info, R.id.tv_nickname));
        assertEquals("追梦人", server().state().memberByMobile(mobile).nick_name);
    }

    @Test
    public void thePasswordChangesOnlyWithTheCurrentOne() {
        String mobile = member();
        UserInfoActivity info = open(UserInfoActivity.class);
        click(info, R.id.tv_changePwd);
        // The password screen is started without a result, so it is opened from the plain started
        // intent and nothing is returned to the profile.
        PasswordActivity password = open(PasswordActivity.class, shadowOf(info).getNextStartedActivity());
        // member() registered 123456, so 000000 fails as the current password even though both new
        // fields match.
        type(password, R.id.et_current_pwd, "000000");
        type(password, R.id.et_new_pwd, "abc1234");
        type(password, R.id.et_new_pwd2, "abc1234");
        save(password);
        assertEquals("原密码错误", toast());

        // Only the current password is retyped; the new ones are still in their fields from the
        // first attempt.
        type(password, R.id.et_current_pwd, "123456");
        save(password);
        assertTrue(password.isFinishing());
        assertEquals("abc1234", server().state().memberByMobile(mobile).password);
    }

    @Test
    public void aMemberWithoutAMobileBindsOneInThreeSteps() {
        LoginActivity login = open(LoginActivity.class);
        // Logs in through the QQ button; this member has no mobile, which the profile shows as
        // 未绑定.
        click(login, R.id.iv_qq);
        AppTestSupport.waitFor(login::isFinishing);
        UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals("未绑定", text(info, R.id.tv_mobile));

        click(info, R.id.layout_mobile);
        IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        BindMobileActivity bind = open(BindMobileActivity.class, started.intent);
        String mobile = AccountsTest.freeMobile();
        type(bind, R.id.et_mobile, mobile);
        // The verification button makes the server issue the SMS code, which is then read back
        // from the server and typed in.
        click(bind, R.id.btn_verification_mobile);
        type(bind, R.id.et_code, server().smsCode(mobile));
        // The three steps: mobile and code, then next, then a password typed twice and complete.
        click(bind, R.id.btn_next);
        type(bind, R.id.et_password, "abc123");
        type(bind, R.id.et_password1, "abc123");
        click(bind, R.id.btn_complete);
        returnTo(info, started, bind);

        assertEquals(mobile, text(info, R.id.tv_mobile));
        // The server now finds the member by the bound mobile, with the password set in the last
        // step.
        assertEquals("abc123", server().state().memberByMobile(mobile).password);
    }

    @Test
    public void aNewAvatarFromTheCameraOrTheGalleryIsCroppedUploadedAndShown() {
        String mobile = member();
        // External storage is reported as mounted before the screen opens, ahead of the camera
        // pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoActivity info = open(UserInfoActivity.class);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Holds the previous pass's avatar URL; it is null on the first pass, so every pass must
        // store a new one.
        String before = null;
        // Source 0 is the camera item of the avatar chooser, source 1 the gallery item.
        for (int source = 0; source < 2; source++) {
            click(info, R.id.layout_avatar);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
            IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
            assertEquals(source == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, pick.intent.getAction());
            // The camera answers with no data intent, while the gallery answers with the picked
            // content URI.
            shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, source == 0 ? null : new Intent().setData(picked));
            IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
            // A crop follows either way: on the URI of UploadImageController.tempFile for the
            // camera, on the picked URI for the gallery.
            assertEquals(source == 0 ? Uri.fromFile(UploadImageController.tempFile) : picked, crop.intent.getData());
            Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
            // The crop answers with a 150 by 150 bitmap in the data extra.
            shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
            AppTestSupport.settle();

            String avatar = server().state().memberByMobile(mobile).avatar;
            assertTrue(avatar.startsWith(server().baseUrl() + "files/"));
            assertNotEquals(before, avatar);
            assertEquals(avatar, LoginHelper.getUserInfo().getAvatar());
            // The drawee controller's string form must contain the new URL, showing that the
            // avatar view loads it.
            String shown = ((SimpleDraweeView) info.findViewById(R.id.iv_avatar)).getController().toString();
            assertTrue(shown, shown.contains(avatar));
            before = avatar;
        }
    }

    /** A new member, logged in. */
    private static String member() {
        String mobile = AccountsTest.registeredMobile();
        AppTestSupport.login(mobile, "123456");
        return mobile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the screen's save item in the options menu. */
    private static void save(Activity activity) {
        // clickMenuItem returns false when the screen does not handle item id 1, which fails the
        // test before settle runs.
        assertTrue(shadowOf(activity).clickMenuItem(1));
        AppTestSupport.settle();
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void returnTo(Activity caller, IntentForResult started, Activity screen) {
        assertTrue(screen.isFinishing());
        // Passes the child's own result code and intent, so the caller receives exactly what the
        // screen set before finishing.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppTestSupport.settle();
    }
}
