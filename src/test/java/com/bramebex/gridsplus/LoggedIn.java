package com.bramebex.gridsplus;

import android.content.Intent;
import android.widget.TextView;

import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.activity.MainActivity;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in main screen for tests: logs in as the user does (LoginActivity: account, password,
 * 登录), builds the MainActivity it starts and waits until its data has loaded (my profile, the
 * contacts and my companies). Afterwards MainActivity.instance is that activity and
 * InitApplication's company the one the server chose. Call TestServer.start() first (@BeforeClass).
 * <pre>
 *   MainActivity main = LoggedIn.main("13800000001", "123456");
 * </pre>
 */
public final class LoggedIn {

    private LoggedIn() {
    }

    public static MainActivity main(String login, String password) {
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) loginActivity.findViewById(R.id.act_name)).setText(login);
        ((TextView) loginActivity.findViewById(R.id.edt_password)).setText(password);
        loginActivity.findViewById(R.id.btn_login).performClick();
        TestServer.waitFor(loginActivity::isFinishing);
        Intent next = shadowOf(loginActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestServer.waitFor(() -> main.getCurrentEmployee() != null && !main.getEmployees().isEmpty()
                && !main.getCompanies().isEmpty());
        return main;
    }
}
