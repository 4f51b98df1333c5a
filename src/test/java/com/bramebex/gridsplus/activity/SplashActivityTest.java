/*
 * Follows the app's start. A first run goes from splash to the guide pages and on to login. Saved
 * credentials skip the guide and open the main screen, which logs in by itself. The second test
 * then stops the test server and opens the app again. It checks that a failed saved login leaves
 * the main screen open with the IM error in its status line. Once the server is back, the next
 * heartbeat must log in and sign IM in as the member.
 */
package com.bramebex.gridsplus.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.biz.ErrorCode;
import com.bramebex.gridsplus.utils.CryptoUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.bramebex.gridsplus.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import cn.jpush.im.android.api.JMessageClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    @Test
    public void firstRunShowsTheGuideThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With nothing saved in preferences, the splash treats this as the first run and starts
        // the guide.
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ((ViewPager) guideActivity.findViewById(R.id.vp_default)).setCurrentItem(2, false);
        guideActivity.findViewById(R.id.btn_enter_login).performClick();
        Intent login = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marking the first run done and storing the current version name tells the splash not to
        // show the guide.
        PrefsUtils.saveValue(app, "isFirstRun", false);
        PrefsUtils.saveValue(app, "version", StringUtils.getVersionName(app));
        PrefsUtils.saveValue(app, "userName", CryptoUtils.encrypt("CHANGE_ME_SECRET", "13800000001"));
        PrefsUtils.saveValue(app, "password", CryptoUtils.encrypt("CHANGE_ME_SECRET", "123456"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash moves on only after a delay, so the looper is advanced by 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // notLogin tells the main screen to log in on its own with the saved credentials.
        assertTrue(next.getBooleanExtra("notLogin", false));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        final MainActivity main = controller.get();
        final View progressBar = main.findViewById(R.id.toolbar_progress_bar);
        // The login is complete only when the employee is set and the toolbar progress bar is
        // gone, so the test waits for both.
        TestServer.waitFor(() -> main.getCurrentEmployee() != null && progressBar.getVisibility() == View.GONE);
        assertEquals("张伟", main.getCurrentEmployee().getUserName());
        assertEquals("10001", InitApplication.getInstance().getCompany().getTenantId());
        controller.pause().stop().destroy();

        // Opened again in the same process while the office server can't be reached: the saved login
        // fails and IM is asked for "10001_" (no employee yet), a user it doesn't have.
        int port = TestServer.server().port();
        TestServer.server().stop();
        final MainActivity again;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
            again = controller.get();
            final TextView status = (TextView) again.findViewById(R.id.tv_status);
            // The status line shows the IM's unknown-user error, and unlike a wrong password this
            // failure does not finish the screen.
            TestServer.waitFor(() -> ErrorCode.USER_NOT_EXISTS.getMessage().equals(status.getText().toString()));
            assertFalse(again.isFinishing());
        } finally {
            // Restarting in finally brings the server back even when an assertion above fails.
            TestServer.server().start(port);
        }
        // The next heartbeat logs in, and IM as the member.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the heartbeat directly instead of waiting for its interval.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The IM name now has the employee's id after the tenant id, where the failed attempt had
        // none.
        TestServer.waitFor(() -> again.getCurrentEmployee() != null && "10001_2001".equals(JMessageClient.myName()));
        controller.pause().stop().destroy();
    }
}
