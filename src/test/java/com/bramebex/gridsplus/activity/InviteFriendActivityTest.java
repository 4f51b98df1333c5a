/*
 * Checks the WeChat invite on the invite screen. Without the client installed the click only shows
 * a toast. Once the activity's wxApi field is replaced by a dynamic proxy of IWXAPI, the same
 * click builds a text message holding the registration link and sends it to a single chat. A fresh
 * server is started before each test and the login is closed after it.
 */
package com.bramebex.gridsplus.activity;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        LoggedIn.close();
    }

    @Test
    public void weChatInviteSendsTheRegisterLink() {
        // The login gives the invite screen a current company, and its tenant id, 10001 in the
        // test data, appears as the key in the link.
        LoggedIn.main("13800000001", "123456");
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        invite.findViewById(R.id.rl_invite_wx).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // With WeChat installed, the SDK gets the request the code builds.
        BaseReq[] sent = new BaseReq[1];
        // The proxy reports the app as installed and supported for the two checks. Every other
        // call is taken to be sendReq, and its first argument is captured into sent.
        ReflectionHelpers.setField(invite, "wxApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWXAppInstalled": return true;
                        // Returning the SDK's own API level satisfies any minimum-version
                        // comparison the click makes.
                        case "getWXAppSupportAPI": return com.tencent.mm.opensdk.constants.Build.SDK_INT;
                        default: sent[0] = (BaseReq) args[0]; return true; // sendReq
                    }
                }));
        invite.findViewById(R.id.rl_invite_wx).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent[0];
        // WXSceneSession sends to a single chat, not to the timeline or favourites.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(ApiUrl.PORTAL_URL + "register?key=10001", ((WXTextObject) req.message.mediaObject).text);
    }
}
