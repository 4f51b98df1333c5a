/*
 * Drives the forced-logout path end to end against the in-process servers. A logged-in
 * MainActivity is kicked through ImServer and must show the other-device alert. On confirming the
 * alert it must finish and start LoginActivity. The server is started before each test and the
 * logged-in session closed after it.
 */
package com.bramebex.gridsplus.utils.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JMessageHelperTest {

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        LoggedIn.close();
    }

    @Test
    public void loginElsewhereEndsOnTheLoginScreen() {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        // kick only acts when the user equals JMessageClient.myName(), so kicking before the IM
        // login completes would do nothing.
        TestServer.waitFor(() -> JMessageClient.myName() != null);
        ImServer.get().kick(main.getLoginAlias(), LoginStateChangeEvent.Reason.user_logout);
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帐号在另一台设备登录，请重新登录！", shadowOf(dialog).getMessage().toString());
        // The alert is shown asynchronously, hence the wait above; clicking its positive button is
        // what must finish MainActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
