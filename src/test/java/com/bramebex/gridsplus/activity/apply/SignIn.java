package com.bramebex.gridsplus.activity.apply;

import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.biz.AuthClient;
import com.bramebex.gridsplus.biz.LoginCallback;

import org.robolectric.Robolectric;

/** Logs a seed account in (password 123456) as the app does, then opens the main screen and waits for its people. */
public final class SignIn {

    private SignIn() {
    }

    public static MainActivity as(String mobile) {
        final String[] code = new String[1];
        new AuthClient().performUserLogin(mobile, "123456", new LoginCallback() {
            @Override
            public void onSuccess(String c) {
                code[0] = c;
            }

            @Override
            public void onFailure(int errorCode, String message) {
                code[0] = "fail " + message;
            }
        });
        TestServer.waitFor(() -> code[0] != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> main.getCurrentEmployee() != null && mobile.equals(main.getCurrentEmployee().getMobile())
                && !main.getIndexKeys().isEmpty());
        return main;
    }
}
