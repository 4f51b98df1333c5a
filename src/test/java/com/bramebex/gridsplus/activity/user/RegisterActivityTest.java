/*
 * Walks the registration flow on the real screens. The first step takes a phone with an image
 * captcha and an SMS code, the second a name and password, and the third a team name that leads to
 * creating or joining a company; the password reset path is covered too. The test server issues
 * the captcha and SMS codes that the helpers type back. Its rows are read afterwards to check
 * which phone was stored, with which tenant and status. The helpers chain in a fixed order:
 * smsStep, then the next button, then toCompanyScreen ending on a loaded company page, then
 * confirm for each result dialog. Several tests destroy or recreate the activity mid-flow so that
 * late timers and replies run against views that are gone.
 */
package com.bramebex.gridsplus.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.activity.user.model.Company2;
import com.bramebex.gridsplus.activity.user.model.RegisterForm;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Registration (create or join a company), password reset and their checks, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for the next toast; returns its text. */
    private static String toastOn(Activity a, int id) {
        // Counting toasts before the click lets the wait tell a new toast from one left by an
        // earlier step.
        int n = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the captcha the server issued for the shown image, asks for the SMS code and types it. */
    private static void smsStep(Activity a, String phone) {
        ImageView captcha = a.findViewById(R.id.iv_img_code);
        // The captcha image must be on screen before lastCaptcha is read, so the typed code is the
        // one issued for this screen's image.
        TestServer.waitFor(() -> captcha.getDrawable() != null);
        type(a, R.id.act_account, phone);
        type(a, R.id.edt_img_code, TestServer.server().lastCaptcha());
        assertEquals("获取验证码", text(a, R.id.tv_get_code)); // back on this step it stayed at "60s重发"
        a.findViewById(R.id.tv_get_code).performClick();
        // The countdown label is the sign that the server accepted the captcha and sent a code, so
        // the code is read for the phone only after it appears.
        TestServer.waitFor(() -> text(a, R.id.tv_get_code).endsWith("s重发"));
        type(a, R.id.edt_code, TestServer.server().smsCode(phone));
    }

    /** Registers phone/abc123 up to the company screen, opened with the team text. */
    private static JoinCompanyActivity toCompanyScreen(String phone, String team) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        smsStep(a, phone);
        a.findViewById(R.id.btn_next).performClick();
        // Each step replaces the one before it, and the toolbar title is the only signal waited on
        // before typing into the next step's fields.
        TestServer.waitFor(() -> text(a, R.id.toolbar_title).equals("设置密码"));
        type(a, R.id.act_account, "新同事");
        type(a, R.id.edt_password, "abc123");
        type(a, R.id.edt_re_password, "abc123");
        a.findViewById(R.id.btn_next).performClick();
        TestServer.waitFor(() -> text(a, R.id.toolbar_title).equals("创建团队"));
        type(a, R.id.edt_search_text, team);
        a.findViewById(R.id.btn_join).performClick();
        // Builds the company page from the intent the join button started, which carries the team
        // text typed before.
        JoinCompanyActivity j = Robolectric.buildActivity(JoinCompanyActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The page searches the server when it opens; its progress dialog closing means the result
        // list is filled.
        TestServer.waitFor(() -> !j.progressDialog.isShowing());
        return j;
    }

    /** Waits for the result dialog, checks its message, and presses its button. */
    private static void confirm(Activity a, String message) {
        // Polls until the newest dialog's message starts with the expected text, since a second
        // dialog can follow one already shown.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(message));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so whatever the button posted, such as starting the next activity,
        // has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen: "main" when it goes on to the main screen, else the toast. */
    private static String login(String phone, String password) {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(l, R.id.act_name, phone);
        type(l, R.id.edt_password, password);
        int n = ShadowToast.shownToastCount();
        l.findViewById(R.id.btn_login).performClick();
        // Success shows as the login screen finishing and failure as a new toast; whichever comes
        // first ends the wait.
        TestServer.waitFor(() -> l.isFinishing() || ShadowToast.shownToastCount() > n);
        return l.isFinishing() ? "main" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerCreatingACompanyThenLogIn() {
        JoinCompanyActivity j = toCompanyScreen("13900000001", "晨光工作室");
        // With the company page open, next creates a company named after the typed team.
        j.findViewById(R.id.btn_next).performClick();
        confirm(j, "恭喜，公司创建成功");
        assertEquals(LoginActivity.class.getName(), shadowOf(j).getNextStartedActivity().getComponent().getClassName());
        String tenantId = TestServer.server().row("tenants", "tenantName", "晨光工作室").get("tenantId").getAsString();
        JsonObject emp = TestServer.server().row("employees", "mobile", "13900000001");
        assertEquals(tenantId, emp.get("tenantId").getAsString());
        // The creator's employee row gets the new tenant id and status 1.
        assertEquals("1", emp.get("status").getAsString());
        assertEquals("main", login("13900000001", "abc123"));
    }

    @Test
    public void joinACompanyLeavesAPendingMember() {
        JoinCompanyActivity j = toCompanyScreen("13900000002", "远山");
        RecyclerView list = j.findViewById(R.id.recycler_view);
        // The search for the typed team finds exactly one company, so the first child is its row.
        TestServer.waitFor(() -> list.getChildCount() == 1);
        View item = list.getChildAt(0);
        // Dispatches a down and then an up 5 px inside the row's top-left corner, giving the list
        // a real tap at that point rather than a click on the row view.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, item.getLeft() + 5, item.getTop() + 5, 0));
        }
        // Two dialogs follow one another: the confirmation question, then the result.
        confirm(j, "您确认加入\"远山贸易有限公司\"");
        confirm(j, "请求加入公司成功");
        JsonObject emp = TestServer.server().row("employees", "mobile", "13900000002");
        assertEquals("10002", emp.get("tenantId").getAsString());
        // Status 0 leaves the new member pending, unlike the creator's 1.
        assertEquals("0", emp.get("status").getAsString());
    }

    @Test
    public void aCompanyWithoutTenantIdShowsNoneInAReusedRow() {
        JoinCompanyActivity j = toCompanyScreen("13900000010", "远山");
        RecyclerView list = j.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> list.getChildCount() == 1);
        // Replaces the list with one company whose tenantId is empty text, so the single row shown
        // before is rebound to it.
        j.showCompanies(Collections.singletonList(GsonUtils.fromJsonString("{\"name\":\"远山分部\",\"tenantId\":\"\"}", Company2.class)));
        // The rebind is seen as the new name appearing in the row.
        TestServer.waitFor(() -> text(j, R.id.tv_name).equals("远山分部"));
        assertEquals("", text(j, R.id.tv_tenant_id)); // it kept 10002
    }

    @Test
    public void resetPasswordLogsInWithTheNewOne() {
        ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // The reset screen uses the same phone, captcha and code fields as the first registration
        // step.
        smsStep(a, "13800000004");
        type(a, R.id.edt_password, "newpass1");
        type(a, R.id.edt_re_password, "newpass1");
        a.findViewById(R.id.btn_next).performClick();
        confirm(a, "修改密码成功");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("main", login("13800000004", "newpass1"));
        // The old password is now refused with the server's message.
        assertEquals("登录失败：用户名或密码错误", login("13800000004", "123456"));
        // Restores the seeded password; this runs only when every check before it passes.
        TestServer.server().row("accounts", "loginName", "13800000004").addProperty("password", "123456");
    }

    @Test
    public void leavingDuringTheCountdownStopsIt() {
        org.robolectric.android.controller.ActivityController<RegisterActivity> c =
                Robolectric.buildActivity(RegisterActivity.class).setup();
        // The countdown starts inside smsStep, so it is still running when the activity is torn
        // down.
        smsStep(c.get(), "13900000005");
        c.pause().stop().destroy();
        // Two seconds of queued time let pending countdown ticks run after destroy; the test
        // passes when none of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // a tick on the gone view threw
    }

    @Test
    public void recreatedRegistrationShowsOneStep() {
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        c.recreate(); // as on rotation: a second phone step was added over the restored one
        // Counts only the fragments placed in fl_content, the step container, and ignores any
        // other fragment the manager holds.
        int steps = 0;
        for (android.support.v4.app.Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            steps += f.getId() == R.id.fl_content ? 1 : 0;
        }
        assertEquals(1, steps);
    }

    /** Asks for the SMS code and leaves the screen before the server answers. */
    private static void leaveBeforeTheCode(ActivityController<? extends Activity> c, String phone) {
        ImageView captcha = c.get().findViewById(R.id.iv_img_code);
        TestServer.waitFor(() -> captcha.getDrawable() != null);
        type(c.get(), R.id.act_account, phone);
        type(c.get(), R.id.edt_img_code, TestServer.server().lastCaptcha());
        // The click and the full pause, stop and destroy all happen inside one block synchronized
        // on the server object.
        synchronized (TestServer.server()) { // the server answers once the screen is gone
            c.get().findViewById(R.id.tv_get_code).performClick();
            c.pause().stop().destroy();
        }
        // The SMS code existing shows the server handled the request, and zero running OkHttp
        // calls shows the reply has left the dispatcher. The callback is therefore queued before
        // the looper is idled.
        TestServer.waitFor(() -> TestServer.server().smsCode(phone) != null
                && OkHttpUtils.getInstance().getOkHttpClient().getDispatcher().getRunningCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the reply used the unbound views
    }

    @Test
    public void leavingBeforeTheCodeIsSentIsQuiet() {
        // Runs on both screens because each makes its own code request; the phones differ so
        // neither reads the other's code.
        leaveBeforeTheCode(Robolectric.buildActivity(ResetPasswordActivity.class).setup(), "13800000005");
        leaveBeforeTheCode(Robolectric.buildActivity(RegisterActivity.class).setup(), "13900000008");
    }

    @Test
    public void backToThePhoneStepAndAnotherPhoneIsTheOneRegistered() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Gets a code for the first phone and moves on to the password step, so the first phone
        // has already passed the phone step.
        smsStep(a, "13900000006");
        a.findViewById(R.id.btn_next).performClick();
        TestServer.waitFor(() -> text(a, R.id.toolbar_title).equals("设置密码"));
        // Back returns to the phone step; the wait is for its code button to exist again.
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        TestServer.waitFor(() -> a.findViewById(R.id.tv_get_code) != null);
        smsStep(a, "13900000007");
        a.findViewById(R.id.btn_next).performClick();
        TestServer.waitFor(() -> text(a, R.id.toolbar_title).equals("设置密码"));
        type(a, R.id.act_account, "新同事");
        type(a, R.id.edt_password, "abc123");
        type(a, R.id.edt_re_password, "abc123");
        a.findViewById(R.id.btn_next).performClick();
        TestServer.waitFor(() -> text(a, R.id.toolbar_title).equals("创建团队"));
        type(a, R.id.edt_search_text, "晨光二部");
        a.findViewById(R.id.btn_join).performClick();
        JoinCompanyActivity j = Robolectric.buildActivity(JoinCompanyActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> !j.progressDialog.isShowing());
        j.findViewById(R.id.btn_next).performClick();
        confirm(j, "恭喜，公司创建成功");
        // Only the second phone ends up with an employee row, so the first phone was replaced
        // rather than kept alongside it.
        assertEquals(null, TestServer.server().row("employees", "mobile", "13900000006"));
        org.junit.Assert.assertNotNull(TestServer.server().row("employees", "mobile", "13900000007"));
    }

    @Test
    public void wrongCaptchaCodeIsRefused() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.act_account, "13900000003");
        // This text is not the issued captcha, so the server refuses it without any image wait.
        type(a, R.id.edt_img_code, "abcd");
        assertEquals("图片验证码错误", toastOn(a, R.id.tv_get_code));
        // The button label did not turn into a countdown.
        assertEquals("获取验证码", text(a, R.id.tv_get_code));
    }

    @Test
    public void passwordShorterThanSixIsRefused() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Bundle data = new Bundle();
        data.putSerializable("data", new RegisterForm());
        // Calls onResult with an empty RegisterForm to jump straight to the password step,
        // skipping the phone step.
        a.onResult(2, 1, data);
        TestServer.waitFor(() -> a.findViewById(R.id.edt_re_password) != null);
        type(a, R.id.act_account, "新同事");
        // Five characters, one short of the six minimum.
        type(a, R.id.edt_password, "abc12");
        type(a, R.id.edt_re_password, "abc12");
        assertEquals("密码长度应为6-18位", toastOn(a, R.id.btn_next));
        // An unchanged title means the form did not advance.
        assertEquals("设置密码", text(a, R.id.toolbar_title));
    }
}
