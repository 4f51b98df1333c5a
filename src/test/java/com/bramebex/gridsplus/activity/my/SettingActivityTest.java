/*
 * Drives the settings screen and the pages it opens under Robolectric. Each test starts from a
 * main screen that LoggedIn.main has logged in, then clicks through the "my" tab. The test server
 * is started once for the whole class, so its rows outlive a single test. Tests that change an
 * account row therefore put the old value back in a finally block, so later tests can still log in
 * with the shared password. Assertions read the views, the stored preferences, the next started
 * intent or the server's rows.
 */
package com.bramebex.gridsplus.activity.my;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.google.gson.JsonObject;

import officeserver.OfficeServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Opens the "my" tab and idles the main looper so the tab's views exist before the settings
     * row is clicked. It then builds the SettingActivity from the intent the main screen fired.
     */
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
        // The submit reaches the server asynchronously, so the test polls until the page finishes
        // before logging in again.
        TestServer.waitFor(modify::isFinishing);
        try {
            // A second login with the new password that yields a current employee shows the server
            // stored the change.
            assertEquals("王芳", LoggedIn.main("13800000003", "abc789").getCurrentEmployee().getUserName());
        } finally {
            // Runs even when the login fails, restoring the row so the other tests that log in
            // with the shared password keep working.
            TestServer.server().row("accounts", "accountId", "2003").addProperty("password", "123456");
        }
    }

    @Test
    public void logoutLandsOnTheLoginScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = settings("13800000002");
        settings.findViewById(R.id.btn_user_logout).performClick();
        // Confirms the logout dialog; the started intent is read only after the looper has run
        // what the button posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Both flags must be set together, so the login screen opens in a fresh task and the old
        // task is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("", PrefsUtils.getValue(settings, "password", "?"));
        LoggedIn.close(); // the cleared task takes the main screen
        // The login screen is built from the very intent that logout started, so it carries the
        // same flags.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the main screen's delayed update check threw
        // After ten seconds of queued delayed work have run, the login screen must still be open.
        assertFalse(login.isFinishing());
    }
    @Test
    public void feedbackIsKeptByTheServer() {
        // The main screen is built directly instead of through settings(), because the feedback
        // row sits on the "my" tab itself.
        MainActivity main = LoggedIn.main("13800000001", "123456");
        main.findViewById(R.id.tab_rl_my).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.rl_feedback).performClick();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望能导出考勤表");
        feedback.findViewById(R.id.btn_submit).performClick();
        // Polls until the page closes, and only then looks up the server row by the typed text.
        TestServer.waitFor(feedback::isFinishing);
        JsonObject kept = TestServer.server().row("feedbacks", "content", "希望能导出考勤表");
        // The stored feedback carries the account id of the logged-in user, which is 2001 for this
        // login.
        assertEquals("2001", OfficeServer.str(kept, "accountId"));
    }

    @Test
    public void theChosenDefaultCompanyIsTheOneTheNextLoginOpens() {
        SettingActivity settings = settings("13800000001");
        settings.findViewById(R.id.rl_set_default_company).performClick();
        DefaultCompanyActivity choose = Robolectric.buildActivity(DefaultCompanyActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView companies = (ListView) choose.findViewById(R.id.lv_company);
        // Position 1 of the adapter holds the account's second company, the one chosen below.
        assertEquals("远山贸易有限公司", companies.getAdapter().getItem(1));
        // A click at position 1 with a null view still reaches the list's item listener, which
        // saves the choice and closes the page.
        companies.performItemClick(null, 1, 1);
        TestServer.waitFor(choose::isFinishing);
        // The choice is kept locally under loginCompanyId, not only on the server.
        assertEquals("10002", PrefsUtils.getValue(choose, "loginCompanyId", ""));
        try {
            // Logs out and closes the old main screen, so the next login starts fresh and must
            // open the stored default.
            settings.findViewById(R.id.btn_user_logout).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LoggedIn.close();
            MainActivity main = LoggedIn.main("13800000001", "123456");
            assertEquals("远山贸易有限公司", InitApplication.getInstance().getCompany().getTenantName());
            assertEquals(2, main.getEmployees().size()); // 刘洋 and 张伟
            // The loaded employees belong to the chosen company; the first one carries its tenant
            // id.
            assertEquals("10002", main.getEmployees().get(0).getTenantId());
        } finally {
            // Removing defaultTenantId from the account row returns the account to its usual
            // company for the tests that follow.
            TestServer.server().row("accounts", "loginName", "13800000001").remove("defaultTenantId");
        }
    }

    @Test
    public void aDeniedStoragePermissionEndsTheUpdateCheck() {
        SettingActivity settings = settings("13800000001");
        settings.findViewById(R.id.ll_check_update).performClick();
        // The update check shows the progress dialog at once, before any permission answer
        // arrives.
        assertTrue(settings.progressDialog.isShowing());
        // The denial is passed straight to the result handler rather than through a system dialog.
        settings.onRequestPermissionsResult(8, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(settings.progressDialog.isShowing()); // it stayed over the screen
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        SettingActivity settings = settings("13800000001");
        settings.findViewById(R.id.ll_about_us).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // Glide and its disk cache are made once, with the cache folder of the test that came first
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
        // The cache folder is asked of Glide after the reset, so the file lands where the new disk
        // cache will measure.
        File cache = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        File picture = new File(cache, "picture.0");
        // 10 << 20 is 10,485,760 bytes, exactly 10 MiB, which the screen shows as "10MB".
        Files.write(picture.toPath(), new byte[10 << 20]);
        SettingActivity settings = settings("13800000001");
        TextView size = (TextView) settings.findViewById(R.id.tv_cache_size);
        assertEquals("10MB", size.getText().toString());
        settings.findViewById(R.id.ll_clear_cache).performClick();
        // The label reads 0KB right after the click, while the file goes later, so the wait for
        // its deletion comes after this assertion.
        assertEquals("0KB", size.getText().toString());
        TestServer.waitFor(() -> !picture.exists());
    }
}
