/*
 * Runs WeChat login through the WeChat SDK's message channel against the in-process office server.
 * agreed() plays the WeChat app by obtaining an auth code for an openId. weChatAnswers() packs the
 * response into the intent WeChat would send and starts WXEntryActivity with it. started() waits
 * for that activity to finish and reports which screen it opened. The cases cover a bound openId
 * reaching MainActivity, an unbound one binding through LoginActivity, and denied or failed
 * authorisation.
 */
package com.bramebex.gridsplus.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import officeserver.OfficeServer;
import officeserver.WxApi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    /** The WeChat app's part: the user agrees, WeChat hands the app a code for openId. */
    private static SendAuth.Resp agreed(String openId) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = WxApi.authorize(TestServer.server(), WXEntryActivity.APP_ID, openId);
        return resp;
    }

    /** WeChat answers: the SDK's own channel builds the intent to .wxapi.WXEntryActivity, WeChat adds its token. */
    private static WXEntryActivity weChatAnswers(SendAuth.Resp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        // toBundle writes the response fields into the bundle, which the SDK on the receiving side
        // parses back.
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // MMessageActV2.send starts an activity instead of returning the intent, so the intent is
        // taken from the application's record of started activities.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The receiving SDK's handleIntent rejects an intent without this token extra, so it is
        // added before WXEntryActivity is built.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup runs the create, start and resume steps, so the activity handles the intent inside
        // this call.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /**
     * Blocks until the entry activity finishes, then only peeks at the activity it started, so the
     * caller can still take that intent with getNextStartedActivity.
     */
    private static String started(WXEntryActivity entry) {
        TestServer.waitFor(entry::isFinishing);
        return shadowOf(entry).peekNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void boundWeChatUserLandsOnMainWithItsCompany() {
        WXEntryActivity entry = weChatAnswers(agreed("oWx0001"));
        assertEquals(MainActivity.class.getName(), started(entry));
        // Starts MainActivity with the exact intent WXEntryActivity built, so any extras it put
        // there reach MainActivity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        TestServer.waitFor(() -> main.getCurrentEmployee() != null);
        // The alias has the tenantId_accountId form that the IM accounts use, so this checks that
        // the bound account's session was set up.
        assertEquals("10001_2001", main.getLoginAlias());
        main.findViewById(R.id.tab_rl_my).performClick();
        // Runs the main-thread work posted by the tab click, so the My page is filled before its
        // company name is read.
        ShadowLooper.idleMainLooper();
        assertEquals("星河科技有限公司", ((TextView) main.findViewById(R.id.tv_companyName)).getText().toString());
        // Tears MainActivity down so its pending work does not spill into the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void unboundWeChatUserBindsWithAPasswordThenLogsStraightIn() {
        WXEntryActivity entry = weChatAnswers(agreed("oWx0002"));
        // An openId with no binding sends the user to WXLoginActivity with a prompt to bind.
        assertEquals(WXLoginActivity.class.getName(), started(entry));
        assertEquals("微信号没有绑定用户，请绑定", ShadowToast.getTextOfLatestToast());
        WXLoginActivity wxLogin = Robolectric.buildActivity(WXLoginActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        wxLogin.findViewById(R.id.btn_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(wxLogin).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.act_name)).setText("13800000002");
        ((TextView) login.findViewById(R.id.edt_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Binding completes asynchronously, so the test polls for the wxAccounts row of this
        // openId, then checks that it points at account 2002, the one whose phone number and
        // password were entered.
        TestServer.waitFor(() -> TestServer.server().row("wxAccounts", "openId", "oWx0002") != null);
        assertEquals("2002", OfficeServer.str(TestServer.server().row("wxAccounts", "openId", "oWx0002"), "accountId"));

        // A second WeChat login with the same openId now goes straight to MainActivity, which
        // shows the binding was kept.
        assertEquals(MainActivity.class.getName(), started(weChatAnswers(agreed("oWx0002"))));
    }

    @Test
    public void deniedOrFailedAuthorisationShowsItsToast() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_wx_login).performClick();
        // No WeChat app is installed under Robolectric, so the button only shows this toast; the
        // response is then injected directly.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A denied response finishes the activity during setup itself, so no wait is needed before
        // checking isFinishing.
        assertTrue(weChatAnswers(denied).isFinishing());
        assertEquals("用户拒绝授权，请重新登录", ShadowToast.getTextOfLatestToast());

        SendAuth.Resp expired = new SendAuth.Resp();
        expired.code = "expired"; // a code serves one exchange, for a few minutes
        WXEntryActivity entry = weChatAnswers(expired);
        TestServer.waitFor(entry::isFinishing); // it waited for ever
        // A failed code exchange must still finish the activity and show the generic authorisation
        // error toast.
        assertEquals("授权登录错误,请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
