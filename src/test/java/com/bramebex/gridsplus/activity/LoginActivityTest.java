/*
 * Covers login from both sides. The LoggedIn helper's full login must open the main screen with
 * the company's employees and show the user and company on the me tab. A wrong password typed into
 * the login form must show the server's error text as a toast.
 */
package com.bramebex.gridsplus.activity;

import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        LoggedIn.close();
    }

    @Test
    public void loginOpensMainWithContactsAndTheCompanyOnTheMeTab() {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        // The test server's company has four employees, the same four the contacts tab lists.
        assertEquals(4, main.getEmployees().size());

        main.findViewById(R.id.tab_rl_my).performClick();
        // Idling runs the tab switch so the me tab's labels are filled before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("张伟", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("星河科技有限公司", ((TextView) main.findViewById(R.id.tv_companyName)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.act_name)).setText("13800000001");
        ((TextView) login.findViewById(R.id.edt_password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        // The login request finishes asynchronously, so the test polls for any toast before it
        // checks the text.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败：用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
