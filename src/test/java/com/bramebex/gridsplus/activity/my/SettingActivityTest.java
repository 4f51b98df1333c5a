package com.bramebex.gridsplus.activity.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.utils.PrefsUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static SettingActivity settings(String login) {
        MainActivity main = LoggedIn.main(login, "123456");
        main.findViewById(R.id.tab_rl_my).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.rl_setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aChangedPasswordLogsIn() {
        SettingActivity settings = settings("13800000003");
        settings.findViewById(R.id.ll_modify_password).performClick();
        final ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) modify.findViewById(R.id.et_old_password)).setText("123456");
        ((EditText) modify.findViewById(R.id.et_new_password)).setText("abc789");
        modify.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(modify::isFinishing);
        try {
            assertEquals("王芳", LoggedIn.main("13800000003", "abc789").getCurrentEmployee().getUserName());
        } finally {
            TestServer.server().row("accounts", "accountId", "2003").addProperty("password", "123456");
        }
    }

    @Test
    public void logoutLandsOnTheLoginScreen() {
        SettingActivity settings = settings("13800000002");
        settings.findViewById(R.id.btn_user_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("", PrefsUtils.getValue(settings, "password", "?"));
    }
}
