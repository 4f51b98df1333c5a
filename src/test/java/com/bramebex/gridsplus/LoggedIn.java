/*
 * Logs in through the real LoginActivity widgets and then builds the MainActivity it starts,
 * keeping every controller it builds in a static list. close() waits for outstanding HTTP calls
 * and an idle main looper, then destroys those controllers newest first. Because the list outlives
 * a single test, close() only destroys controllers belonging to the current Robolectric
 * application, then empties the list either way. The required order is TestServer.start, main,
 * close.
 */
package com.bramebex.gridsplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.activity.MainActivity;

import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in main screen for tests: logs in as the user does (LoginActivity: account, password,
 * 登录), builds the MainActivity it starts and waits until its data has loaded (my profile, the
 * contacts and my companies). Afterwards MainActivity.instance is that activity and
 * InitApplication's company the one the server chose. Call TestServer.start() first (@Before),
 * and LoggedIn.close() in @After.
 * <pre>
 *   MainActivity main = LoggedIn.main("13800000001", "123456");
 * </pre>
 */
public final class LoggedIn {

    private LoggedIn() {
    }

    /**
     * Static, so it is shared by every test in the same class loader: main adds to it and close
     * empties it.
     */
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    public static MainActivity main(String login, String password) {
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        OPEN.add(loginController);
        LoginActivity loginActivity = loginController.get();
        ((TextView) loginActivity.findViewById(R.id.act_name)).setText(login);
        ((TextView) loginActivity.findViewById(R.id.edt_password)).setText(password);
        // performClick runs the button's click listener just as a tap would. The login request
        // goes to TestServer, and its reply is handled on the main looper that waitFor idles.
        loginActivity.findViewById(R.id.btn_login).performClick();
        // LoginActivity finishing is taken as the sign that the login succeeded and the next
        // screen was started.
        TestServer.waitFor(loginActivity::isFinishing);
        Intent next = shadowOf(loginActivity).getNextStartedActivity();
        // Fails the test if the login led to any screen other than MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the very intent LoginActivity sent, so any extras it added reach
        // MainActivity.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        OPEN.add(mainController);
        final MainActivity main = mainController.get();
        // The contacts are parsed in a later message on the main thread: their index is built last.
        TestServer.waitFor(() -> main.getCurrentEmployee() != null && !main.getCompanies().isEmpty()
                && !main.getIndexKeys().isEmpty() && main.getIndexOffsets().size() == main.getIndexKeys().size());
        return main;
    }

    /**
     * Destroys the screens main() opened (call it from @After), so their EventBus, IM and receiver
     * registrations end with the test instead of answering the next test's events. Waits first for
     * the requests in flight and their replies.
     */
    public static void close() {
        // Replies still on their way would reach the next test's looper, for a screen gone by then.
        TestServer.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().getDispatcher().getRunningCallCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
        // Newest first, so MainActivity is destroyed before the LoginActivity that started it.
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            // screens left by an earlier test that did not close them belong to its application
            if (OPEN.get(i).get().getApplication() == RuntimeEnvironment.getApplication()) {
                // Pause, stop and destroy follow Android's lifecycle order, so each activity's
                // teardown code runs.
                OPEN.get(i).pause().stop().destroy();
            }
        }
        OPEN.clear();
    }
}
