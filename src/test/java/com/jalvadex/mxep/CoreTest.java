package com.jalvadex.mxep;

import com.jalvadex.mxep.helper.AppHelper;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.UserAuth;
import com.jalvadex.mxep.model.account.UserInfo;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void applicationStartsAndLoginHelperRestoresASavedLogin() {
        assertSame(RuntimeEnvironment.getApplication(), MXEPApplication.getInstance());
        assertEquals("10006", AppHelper.getAppInfo().getChannel());
        assertFalse(LoginHelper.isLogin());

        UserAuth auth = new UserAuth();
        auth.setAccess_token("saved-token");
        auth.setRefresh_token("saved-refresh");
        LoginHelper.setUserAuth(auth);
        // a new process: the memory is empty, the preferences keep the login
        LoginHelper.setUserAuth(null);
        LoginHelper.init();

        assertTrue(LoginHelper.isLogin());
        assertEquals("saved-token", LoginHelper.getUserAuth().getAccess_token());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheRequestRetried() {
        AccountApi api = RetrofitUtils.getInstance().create(AccountApi.class);
        ApiModel<UserAuth> login = api.mobileLogin("13800000000", "", "123456", "test").toBlocking().first();
        assertEquals(0, login.getErr_code());
        LoginHelper.setUserAuth(login.getResult());
        String expired = login.getResult().getAccess_token();
        AppTestSupport.server().expireAccessToken(expired);

        ApiModel<UserInfo> info = api.getInfo(expired).toBlocking().first();

        assertEquals(0, info.getErr_code());
        assertEquals("13800000000", info.getResult().getMobile());
        assertNotEquals(expired, LoginHelper.getUserAuth().getAccess_token());
    }

    @Test
    public void aRefreshRefusedWithAnHttpErrorAnswersTheExpiredRequestAndKeepsTheLogin() {
        AppTestSupport.loginDemo();
        String expired = LoginHelper.getUserAuth().getAccess_token();
        AppTestSupport.server().expireAccessToken(expired);
        AppTestSupport.server().failNext("members/refresh_token", 500);

        ApiModel<UserInfo> info = RetrofitUtils.getInstance().create(AccountApi.class).getInfo(expired).toBlocking().first();

        assertEquals(20001, info.getErr_code());
        assertEquals(expired, LoginHelper.getUserAuth().getAccess_token());
    }
}
