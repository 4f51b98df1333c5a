/*
 * Exercises the main screen's background duties. These cover connectivity broadcasts and the
 * heartbeat alarm reporting through the status line, the press-back-twice exit, the more menu, the
 * update check that downloads and opens a package, and keeping the current tab across recreation.
 * Connectivity is faked through the shadow ConnectivityManager and alarms through
 * ShadowAlarmManager. Asynchronous server work is awaited with TestServer.waitFor. Each test
 * starts a server and closes the login afterwards.
 */
package com.bramebex.gridsplus.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.GridView;
import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.apply.topic.TopicActivity;
import com.bramebex.gridsplus.utils.CryptoUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        LoggedIn.close();
    }

    /**
     * Returns the status line's text only while the line is shown, so a hidden line reads as ""
     * whatever text it still holds.
     */
    private static String status(MainActivity main) {
        TextView status = (TextView) main.findViewById(R.id.tv_status);
        return status.isShown() ? status.getText().toString() : "";
    }

    /** The network goes up or down, and the system says so (CONNECTIVITY_CHANGE). */
    private static void network(Application app, NetworkInfo info) {
        // A null info means there is no active network. The broadcast makes the app re-read the
        // network state, and idling delivers it to receivers on the main looper.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void heartbeatLogsInAgainAndTheStatusLineTellsWhy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saved credentials with a wrong password make the heartbeat's later login fail. They are
        // encrypted the same way the app decrypts them on read.
        PrefsUtils.saveValue(app, "userName", CryptoUtils.encrypt("CHANGE_ME_SECRET", "13800000001"));
        PrefsUtils.saveValue(app, "password", CryptoUtils.encrypt("CHANGE_ME_SECRET", "654321"));
        // The default active network is kept so the test can go back online after going offline.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(app, null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("notLogin", true)).setup();
        MainActivity main = controller.get();
        network(app, online);
        // Back online, the status line is hidden, which status reports as "".
        assertEquals("", status(main));
        network(app, null);
        assertEquals("当前网络不可用，请检查你的网络设置", status(main));
        // Going offline also marks the toolbar title as not connected.
        assertEquals("消息(未连接)", main.toolbarTitle.getText().toString());

        network(app, online);
        List<String> shown = new ArrayList<>();
        ((TextView) main.findViewById(R.id.tv_status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm heartbeat = alarms.peekNextScheduledAlarm();
        // The heartbeat repeats every 90_000 ms, that is, every 90 seconds.
        assertEquals(90_000, heartbeat.getIntervalMs());
        alarms.fireAlarm(heartbeat);
        // With the wrong password the relogin fails, and the screen starts the login screen and
        // finishes.
        TestServer.waitFor(main::isFinishing);
        assertEquals("用户登录失败，点击重新登录", shown.get(0)); // then the IM login's own failure
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_status).performClick(); // a failure's line logs in again
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Taking the activity through pause, stop and destroy ends its lifecycle before the next
        // test starts.
        controller.pause().stop().destroy();
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        // The first back press only shows a warning toast and leaves the screen open.
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second press finishes the screen and kills the process. ShadowProcess records the
        // kill instead of performing it.
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void moreMenuOpensAnAppAndTheUpdateCheckTellsOfANewVersion() throws Exception {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        main.findViewById(R.id.iv_add).performClick();
        // The more menu is a popup window, so its grid is reached through the application shadow's
        // latest popup.
        GridView apps = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gv_apply_more);
        apps.performItemClick(null, 6, 6); // 话题
        assertEquals(TopicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Storage permission is granted so the update check may write the downloaded package.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Advancing the looper 10 seconds runs delayed work posted by the main screen, such as the
        // update check.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        TestServer.waitFor(() -> "检测到最新版本，点击开始下载".equals(status(main)));
        assertEquals("1.1", main.getAppVersion());
        main.findViewById(R.id.tv_status).performClick();
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the install intent points at holds exactly what the test server serves for 1.1,
        // so the download finished before the intent was sent.
        assertEquals("GridsPlus 1.1", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), StandardCharsets.UTF_8));
    }

    @Test
    public void aRecreatedMainScreenShowsTheTabItWasOn() {
        // Built from a plain intent without the notLogin extra, then switched to the me tab before
        // recreation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_rl_my).performClick();
        controller.recreate(); // as on rotation
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper(); // the connection check reached the news tab's status: it threw
        // The recreated screen keeps the me tab's title and shows its company label.
        assertEquals("我", main.toolbarTitle.getText().toString());
        assertTrue(main.findViewById(R.id.tv_companyName).isShown());
        controller.pause().stop().destroy();
    }
}
