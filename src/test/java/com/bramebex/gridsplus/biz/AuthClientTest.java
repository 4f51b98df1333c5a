/*
 * Calls AuthClient's login against the test server and checks both callback paths. On success
 * InitApplication holds the logged-in company; on a refusal the server's error code and message
 * are passed on.
 */
package com.bramebex.gridsplus.biz;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AuthClientTest {

    @Before
    public void server() {
        TestServer.start();
    }

    /** Logs in and reports "ok <code>" or "fail <errorCode> <message>". */
    private static String login(String userName, String password) {
        // The callbacks only append to this list; the helper polls until one entry arrives and
        // returns the first.
        final List<String> outcome = new ArrayList<>();
        new AuthClient().performUserLogin(userName, password, new LoginCallback() {
            @Override
            public void onSuccess(String code) {
                outcome.add("ok " + code);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                outcome.add("fail " + errorCode + " " + message);
            }
        });
        TestServer.waitFor(() -> !outcome.isEmpty());
        return outcome.get(0);
    }

    @Test
    public void loginGetsTheCompany() {
        // Code 0 marks a successful login here.
        assertEquals("ok 0", login("13800000002", "123456"));
        assertEquals("10001", InitApplication.getInstance().getCompany().getTenantId());
        assertEquals("星河科技有限公司", InitApplication.getInstance().getCompany().getTenantName());
    }

    @Test
    public void wrongPasswordGetsTheServersMessage() {
        // A wrong password reaches onFailure with error code 2 and the server's own text.
        assertEquals("fail 2 用户名或密码错误", login("13800000002", "wrong"));
    }
}
