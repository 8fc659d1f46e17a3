package com.jalvadex.mxep.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvadex.mxep.AppTestSupport;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.message.MessageBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.ui.accounts.ForgetPaswordActivity;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.accounts.RegisterActivity;
import com.jalvadex.mxep.ui.accounts.RegisterActivity1;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.ui.mine.RechargeActivity;
import com.jalvadex.mxep.ui.profile.MessageActivity;
import com.jalvadex.mxep.ui.setting.SettingActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import apiserver.State;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static com.jalvadex.mxep.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, registering, resetting the password, logging out, the push alias and the messages. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    static final String DEMO = "13800000000";
    private static int next;

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void logInWithMobileAndPassword() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_mobile, DEMO);
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        assertEquals("密码错误", toast());
        assertFalse(LoginHelper.isLogin() || login.isFinishing());

        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        assertTrue(LoginHelper.isLogin() && login.isFinishing());
        assertEquals(501, shadowOf(login).getResultCode());
        assertEquals("梦想家", LoginHelper.getUserInfo().getNick_name());
    }

    @Test
    public void aRefusedMemberInfoAfterALoginOrARegistrationLogsOutAndSaysWhy() {
        String life = server().setParam("access_token_seconds", "0");
        try {
            LoginActivity login = open(LoginActivity.class);
            type(login, R.id.et_mobile, DEMO);
            type(login, R.id.et_password, "123456");
            click(login, R.id.btn_login);
            assertEquals("登录已过期", toast());
            assertFalse(LoginHelper.isLogin() || login.isFinishing());

            ShadowToast.reset();
            RegisterActivity1 reg = open(RegisterActivity1.class);
            String mobile = freeMobile();
            type(reg, R.id.et_mobile, mobile);
            click(reg, R.id.tv_getCode);
            type(reg, R.id.et_code, server().smsCode(mobile));
            type(reg, R.id.et_password, "abc123");
            click(reg, R.id.cb_user_agreement);
            click(reg, R.id.btn_confirm);
            assertEquals("登录已过期", toast());
            assertFalse(LoginHelper.isLogin() || reg.isFinishing());
        } finally {
            server().setParam("access_token_seconds", life);
        }
    }

    @Test
    public void logInWithWeChatOrQq() {
        for (String platform : new String[]{Wechat.NAME, QQ.NAME}) {
            LoginHelper.logout();
            LoginActivity login = open(LoginActivity.class);
            click(login, platform.equals(Wechat.NAME) ? R.id.iv_wechat : R.id.iv_qq);
            AppTestSupport.waitFor(login::isFinishing);
            assertEquals(501, shadowOf(login).getResultCode());
            PlatformDb account = ShareSDK.getPlatform(platform).getDb();
            assertEquals(account.getUserName(), LoginHelper.getUserInfo().getNick_name());
            assertEquals(account.getUserIcon(), LoginHelper.getUserInfo().getAvatar());
        }
    }

    @Test
    public void registerWithAnSmsCodeEndsLoggedIn() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_register);
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity1 reg = open(RegisterActivity1.class, started);
        click(reg, R.id.tv_registration_protocol);
        assertEquals(BrowserActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        String mobile = freeMobile();
        type(reg, R.id.et_mobile, mobile);
        click(reg, R.id.tv_getCode);
        assertFalse(reg.findViewById(R.id.tv_getCode).isEnabled());
        type(reg, R.id.et_code, server().smsCode(mobile));
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_invitation_code, server().state().memberByMobile(DEMO).invitation_code);
        click(reg, R.id.cb_user_agreement);
        click(reg, R.id.btn_confirm);

        assertTrue(reg.isFinishing());
        assertEquals(mobile, LoginHelper.getUserInfo().getMobile());
        assertEquals(server().state().memberByMobile(DEMO).id, server().state().memberByMobile(mobile).inviterId);
        shadowOf(login).receiveResult(started, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(501, shadowOf(login).getResultCode());
    }

    @Test
    public void registrationRefusesWhatItsChecksRefuse() {
        RegisterActivity1 reg = open(RegisterActivity1.class);
        click(reg, R.id.tv_getCode);
        assertEquals("请输入手机号", toast());
        type(reg, R.id.et_mobile, "1380000");
        click(reg, R.id.tv_getCode);
        assertEquals("手机号格式不正确", toast());
        assertFalse(reg.findViewById(R.id.btn_confirm).isEnabled());

        String mobile = freeMobile();
        type(reg, R.id.et_mobile, mobile);
        click(reg, R.id.tv_getCode);
        String code = server().smsCode(mobile);
        String[][] refused = {
                {"12", "abc123", "验证码格式不正确"},
                {code, " ", "请输入密码"},
                {code, "abc", "密码须为6-15位字母或数字"},
                {code, "abc123", "请同意用户协议！"},
        };
        for (String[] r : refused) {
            type(reg, R.id.et_code, r[0]);
            type(reg, R.id.et_password, r[1]);
            click(reg, R.id.btn_confirm);
            assertEquals(r[2], toast());
        }
        click(reg, R.id.cb_user_agreement);
        type(reg, R.id.et_code, code.equals("1111") ? "2222" : "1111");
        click(reg, R.id.btn_confirm);
        assertEquals("验证码错误", toast());
        assertNull(server().state().memberByMobile(mobile));
        assertFalse(LoginHelper.isLogin() || reg.isFinishing());
    }

    @Test
    public void threeStepRegistration() {
        RegisterActivity reg = open(RegisterActivity.class);
        String mobile = freeMobile();
        type(reg, R.id.et_mobile, mobile);
        click(reg, R.id.btn_verification_mobile);
        assertEquals("请先同意用户协议！", toast());
        click(reg, R.id.cb_user_agreement);
        click(reg, R.id.btn_verification_mobile);
        type(reg, R.id.et_code, server().smsCode(mobile));
        click(reg, R.id.btn_next);
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_password1, "abc123");
        click(reg, R.id.btn_complete);

        assertTrue(reg.isFinishing());
        assertEquals("abc123", server().state().memberByMobile(mobile).password);
    }

    @Test
    public void threeStepRegistrationSendsTheCodeAsTyped() {
        RegisterActivity reg = open(RegisterActivity.class);
        String mobile = freeMobile();
        type(reg, R.id.et_mobile, mobile);
        click(reg, R.id.cb_user_agreement);
        click(reg, R.id.btn_verification_mobile);
        type(reg, R.id.et_code, "12345a");
        click(reg, R.id.btn_next);
        assertEquals("验证码错误", toast());

        server().setSmsCode(mobile, "012345");
        type(reg, R.id.et_code, "012345");
        click(reg, R.id.btn_next);
        assertFalse(reg.findViewById(R.id.layout_step2).isShown());
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() {
        String mobile = registeredMobile();
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        ForgetPaswordActivity forget = open(ForgetPaswordActivity.class, shadowOf(login).getNextStartedActivity());
        type(forget, R.id.et_mobile, mobile);
        click(forget, R.id.tv_getCode);
        type(forget, R.id.et_code, server().smsCode(mobile));
        type(forget, R.id.et_password, "newpw1");
        click(forget, R.id.btn_confirm);
        assertEquals("修改成功", toast());
        assertTrue(forget.isFinishing());

        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, "newpw1");
        click(login, R.id.btn_login);
        assertEquals(501, shadowOf(login).getResultCode());
    }

    @Test
    public void logOutFromTheSettingsShowsTheLoggedOutMineTab() {
        AppTestSupport.loginDemo();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_tab_mine);
        TextView name = (TextView) main.findViewById(R.id.tv_user_name);
        assertEquals("梦想家", name.getText().toString());

        click(main, R.id.iv_setting);
        SettingActivity setting = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        click(setting, R.id.btn_logout);
        assertFalse(LoginHelper.isLogin());
        assertTrue(setting.isFinishing());
        assertEquals("点击登录", name.getText().toString());
    }

    @Test
    public void thePushAliasIsTheMembersAfterALoginAndClearedOnLogout() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_mobile, DEMO);
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        assertEquals(DEMO, lastAlias());

        SettingActivity setting = open(SettingActivity.class);
        click(setting, R.id.btn_logout);
        assertEquals("", lastAlias());
    }

    @Test
    public void messagesArePagedAndATapOpensTheLink() {
        AppTestSupport.loginDemo();
        State s = server().state();
        synchronized (s) {
            for (int i = 1; i <= 20; i++) {
                s.message(s.memberByMobile(DEMO).id, "消息" + i, "内容" + i, i == 20 ? "mxep://app?page=recharge" : "");
            }
        }
        MessageActivity messages = open(MessageActivity.class);
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.rv_list);
        @SuppressWarnings("unchecked")
        List<MessageBean> rows = ((BaseQuickAdapter<MessageBean>) list.getAdapter()).getData();
        assertEquals(15, rows.size());
        assertEquals("消息20", rows.get(0).getTitle());

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.settle();
        int all = rows.size();
        assertTrue(all > 20);
        assertEquals("欢迎来到梦想商城", rows.get(all - 1).getTitle());

        AppTestSupport.tapRow(list, 0);
        assertEquals(RechargeActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppTestSupport.settle();
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a view the user sees. */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not shown: " + view, view.isShown());
        AppTestSupport.tap(view);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A well-formed mobile number no member has yet. */
    static String freeMobile() {
        String mobile;
        do {
            mobile = String.format("1360000%04d", next++);
        } while (server().state().memberByMobile(mobile) != null);
        return mobile;
    }

    /** A new member with the password 123456, registered as RegisterActivity1 does. */
    static String registeredMobile() {
        String mobile = freeMobile();
        AccountApi api = RetrofitUtils.getInstance().create(AccountApi.class);
        assertEquals(0, api.getCaptcha(mobile).toBlocking().first().getErr_code());
        try {
            assertEquals(0, api.registerV2(server().smsCode(mobile), "", mobile, "123456", "test").execute().body().getErr_code());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return mobile;
    }

    /** The alias PushSet last handed to the push service. */
    private static String lastAlias() {
        String alias = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushSet")) {
            if (item.msg.startsWith("alias name:")) alias = item.msg.substring("alias name:".length());
        }
        return alias;
    }
}
