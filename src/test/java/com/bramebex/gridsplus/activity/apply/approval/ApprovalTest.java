/*
 * Exercises the approval workflow through its screens against the test server. Helpers log in as
 * applicant or approver, open a process form from ApprovalActivity's "新增" list, type into its
 * fields and submit it. Other helpers reopen ApprovalActivity on a tab chosen from its title popup
 * and find rows by id. Every asynchronous step is awaited with TestServer.waitFor polling a
 * condition. The static approvals field keeps the last ApprovalActivity so that later helpers can
 * read the intent it started. The server starts once for the class, so applications pile up across
 * tests, which is why rows are looked up by id and never by position.
 */
package com.bramebex.gridsplus.activity.apply.approval;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.apply.AddMemberActivity;
import com.bramebex.gridsplus.activity.apply.SelectApprovalActivity;
import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.Todo;
import com.bramebex.gridsplus.bean.workflow.Approval;
import com.bramebex.gridsplus.bean.workflow.ApprovalProcess;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.OkHttpUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

    /**
     * Login mobiles for the two roles; as() gives both the same password.
     */
    private static final String APPLICANT = "13800000004", APPROVER = "13800000001";

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static void as(String mobile) {
        // The returned main activity is discarded; only the login itself matters to the screens
        // built afterwards.
        LoggedIn.main(mobile, "123456");
    }

    /** ApprovalActivity's "新增" → the process list → the form of that process. */
    private static AddApprovalActivity form(String processName) {
        ApprovalActivity approvals = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
        // The toolbar's right text opens the process list. Its intent is taken from the shadow and
        // built explicitly, as every screen change in these tests is.
        approvals.findViewById(R.id.toolbar_right_text).performClick();
        ApprovalListActivity list = Robolectric.buildActivity(ApprovalListActivity.class,
                shadowOf(approvals).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_add_approval_list);
        // find waits for the process list to load and returns the matching row's index, which is
        // passed as both position and id.
        int i = find(lv, p -> ((ApprovalProcess) p).getName().equals(processName));
        lv.performItemClick(null, i, i);
        return Robolectric.buildActivity(AddApprovalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 保存并提交; returns the new application's id on the server. */
    private static String submit(AddApprovalActivity form) {
        form.findViewById(R.id.btn_save_submit).performClick();
        // Submission is asynchronous, and the form finishing marks the server's reply. The new
        // application is then taken to be the last row appended to "applications".
        TestServer.waitFor(form::isFinishing);
        JsonArray apps = TestServer.server().table("applications");
        return apps.get(apps.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    private static String leave() {
        AddApprovalActivity form = form("请假申请");
        // Dates are typed straight into the edit texts rather than picked from a dialog.
        type(form, R.id.edt_value2, "2026-12-20 09:00");
        type(form, R.id.edt_value3, "2026-12-20 18:00");
        type(form, R.id.edt_value4, "8");
        type(form, R.id.edt_detail_value, "家中有事");
        return submit(form);
    }

    private static String general(String title) {
        AddApprovalActivity form = form("通用审批");
        type(form, R.id.edt_value1, title);
        type(form, R.id.edt_detail_value, "采购显示器两台");
        return submit(form);
    }

    private static ApprovalActivity approvals;

    /** The page of ApprovalActivity's tab (popup item id, or 0 for 我的申请). */
    private static View page(int popupItem) {
        ApprovalActivity a = approvals = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
        if (popupItem != 0) {
            // The title bar opens a popup whose items switch tabs. Idling the main looper
            // afterwards lets the fragment switch run before the visible page is searched for.
            a.findViewById(R.id.ll_title_bar).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(popupItem).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The shown tab is the first fragment that has a view and is not hidden. If none
        // qualifies, null is returned and tab() would fail on it.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && !f.isHidden()) {
                return f.getView();
            }
        }
        return null;
    }

    private static ListView tab(int popupItem) {
        return (ListView) page(popupItem).findViewById(R.id.lv_approval_list);
    }

    /** A pull on the page's list, as released past its footer (up: load more) or header. */
    private static void pull(View page, boolean up) {
        PtrFrameLayout layout = (PtrFrameLayout) page.findViewById(R.id.pcf_layout);
        // The layout's private "handler" field is read by reflection. Calling its callbacks
        // directly starts the same load-more or refresh as a released drag, without touch events.
        PtrDefaultHandler2 handler = ReflectionHelpers.getField(layout, "handler");
        if (up) {
            handler.onLoadMoreBegin(layout);
        } else {
            handler.onRefreshBegin(layout);
        }
    }

    private static int find(ListView lv, Predicate<Object> match) {
        // A one-element array lets the lambda store the index it finds, because captured locals
        // must be effectively final.
        int[] at = {-1};
        // The adapter is re-read on every poll, so rows that arrive with a later network reply are
        // still found.
        TestServer.waitFor(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (match.test(lv.getAdapter().getItem(i))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    /** Opens the application from the approver's to-do list. */
    private static ApprovalDetailActivity todo(String id) {
        // The popup item tv_approval_upcoming selects the to-do tab.
        ListView lv = tab(R.id.tv_approval_upcoming);
        int i = find(lv, t -> ((Todo) t).getId().equals(id));
        lv.performItemClick(null, i, i);
        ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class,
                shadowOf(approvals).getNextStartedActivity()).setup().get();
        // The comment field exists only once the application has loaded, so its presence marks the
        // end of loading.
        TestServer.waitFor(() -> detail.findViewById(R.id.edt_detail) != null);
        return detail;
    }

    private static void decide(String id, int button, String toast) {
        ApprovalDetailActivity detail = todo(id);
        type(detail, R.id.edt_detail, "同意，注意交接");
        // button is btn_submit to approve or btn_cancel to reject. The toast must confirm the
        // outcome the server accepted.
        detail.findViewById(button).performClick();
        TestServer.waitFor(detail::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The status label the applicant's list shows for that application. */
    private static String applicantSees(String id, String status) {
        ListView lv = tab(0);
        // Matching on status as well as id waits until the list reflects the decision, not merely
        // the application. The tests use "3" after an approval and "4" after a rejection.
        int i = find(lv, a -> ((Approval) a).getId().equals(id) && ((Approval) a).getStatus().equals(status));
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_label)).getText().toString();
    }

    @Test
    public void leaveSubmittedApprovedAndShownPassed() {
        as(APPLICANT);
        String id = leave();
        as(APPROVER);
        decide(id, R.id.btn_submit, "审批申请成功");
        as(APPLICANT);
        assertEquals("已通过", applicantSees(id, "3"));
    }

    @Test
    public void rejected() {
        as(APPLICANT);
        String id = general("显示器采购");
        as(APPROVER);
        decide(id, R.id.btn_cancel, "驳回申请成功");
        as(APPLICANT);
        assertEquals("已驳回", applicantSees(id, "4"));
    }

    @Test
    public void transferredToAColleague() {
        as(APPLICANT);
        String id = general("出差借款");
        as(APPROVER);
        ApprovalDetailActivity detail = todo(id);
        // The detail's toolbar right text starts the member picker used for transferring.
        detail.findViewById(R.id.toolbar_right_text).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        AddMemberActivity picker = Robolectric.buildActivity(AddMemberActivity.class, pick).setup().get();
        ListView people = (ListView) picker.findViewById(R.id.hlv_contacts);
        int i = find(people, e -> ((Employee) e).getUserName().equals("李娜"));
        people.performItemClick(null, i, i);
        picker.findViewById(R.id.toolbar_right_text).performClick();
        // The picker's result is delivered to the detail by hand, since the two activities were
        // built separately and nothing passes results between them.
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestServer.waitFor(detail::isFinishing);
        assertEquals("转办成功", ShadowToast.getTextOfLatestToast());
        as("13800000002");
        todo(id);
    }

    @Test
    public void expenseWithTwoBillsAndItsTotal() {
        as(APPLICANT);
        AddApprovalActivity form = form("报销申请");
        // tv_add appends a second bill row; the form starts with one, which is why the validation
        // test uses row 0 without adding any.
        form.findViewById(R.id.tv_add).performClick();
        ListView bills = (ListView) form.findViewById(R.id.lv_expense);
        String[][] rows = {{"12.5", "打车", "FP001"}, {"18", "午餐", "FP002"}};
        for (int i = 0; i < 2; i++) {
            // The row views are created fresh by getView. The total asserted below shows that
            // typing into them reaches the adapter's data for both rows.
            View row = bills.getAdapter().getView(i, null, bills);
            type(row, R.id.edt_money, rows[i][0]);
            type(row, R.id.edt_reason, rows[i][1]);
            type(row, R.id.edt_bill, rows[i][2]);
            row.findViewById(R.id.edt_date).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 12.5 + 18 = 30.5, shown after the total's label.
        assertEquals("报销金额合计：30.5", ((TextView) form.findViewById(R.id.tv_total_money)).getText().toString());
        String id = submit(form);
        // The server stores the form as a JSON string in application_context. Parsing it checks
        // the stored total and that both bills are in "datas".
        JsonObject data = JsonParser.parseString(TestServer.server().row("applications", "id", id)
                .get("application_context").getAsString()).getAsJsonObject();
        assertEquals("30.5", data.get("statTotal").getAsString());
        assertEquals(2, data.getAsJsonArray("datas").size());

        // tab(0) rebuilds ApprovalActivity on 我的申请 and resets approvals, whose next started intent
        // then opens the detail.
        ListView mine = tab(0);
        int i = find(mine, a -> ((Approval) a).getId().equals(id));
        mine.performItemClick(null, i, i);
        ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class,
                shadowOf(approvals).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> detail.findViewById(R.id.tv_total_money) != null);
        assertEquals("报销金额合计：30.5", ((TextView) detail.findViewById(R.id.tv_total_money)).getText().toString());
    }

    private static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    @Test
    public void incompleteFormsRefused() {
        as(APPLICANT);
        // Counting the rows first lets the end of the test prove that neither refused save reached
        // the server.
        int before = TestServer.server().table("applications").size();
        AddApprovalActivity form = form("通用审批");
        type(form, R.id.edt_value1, "显示器采购");
        // btn_save with an empty reason must be refused with this toast and must leave the form
        // open.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("申请原因输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // an amount typed and then erased is no amount
        AddApprovalActivity expense = form("报销申请");
        ListView bills = (ListView) expense.findViewById(R.id.lv_expense);
        View row = bills.getAdapter().getView(0, null, bills);
        type(row, R.id.edt_money, "12.5");
        type(row, R.id.edt_reason, "打车");
        type(row, R.id.edt_bill, "FP001");
        // Clearing the amount after typing it must bring the total back to 0.0, and the save must
        // then be refused for the missing amount.
        type(row, R.id.edt_money, "");
        assertEquals("报销金额合计：0.0", ((TextView) expense.findViewById(R.id.tv_total_money)).getText().toString());
        expense.findViewById(R.id.btn_save).performClick();
        assertEquals("报销金额输入不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestServer.server().table("applications").size());
    }

    @Test
    public void missingApplicationEndsTheLoading() {
        as(APPLICANT);
        // Id "0" names no application on the server. The form and then the detail each pass once
        // their loading dialog is dismissed after the failed load.
        Intent edit = new Intent().putExtra("id", "0").putExtra("data", new ApprovalProcess("45", "", "通用审批", "", "45", ""));
        Robolectric.buildActivity(AddApprovalActivity.class, edit).setup();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(ApprovalDetailActivity.class, new Intent().putExtra("id", "0")).setup();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recreatedScreenShowsOneTab() {
        as(APPLICANT);
        ActivityController<ApprovalActivity> screen;
        // Both setup and recreate run while this lock is held, so the first list request is still
        // pending when the activity is rebuilt.
        synchronized (TestServer.server()) { // the first list's reply comes after the rotation (it threw)
            screen = Robolectric.buildActivity(ApprovalActivity.class).setup();
            screen.recreate();
        }
        // Waiting for OkHttp's dispatcher to have no running calls, then idling the main looper,
        // delivers every pending reply before the fragments are counted.
        TestServer.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().getDispatcher().getRunningCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            // Only visible fragments in fl_content count; a tab added twice by the recreation
            // would make this 2.
            shown += f.getId() == R.id.fl_content && !f.isHidden() ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void pageThatFailedLoadsOnTheNextPull() throws Exception {
        as(APPLICANT);
        JsonObject app = TestServer.server().row("applications", "id", general("办公用品"));
        List<String> newest = new ArrayList<>();
        // Prepending reverses the table order, so index 0 is the applicant's last row in the
        // table.
        for (JsonObject a : TestServer.server().rows("applications", "creater_id", app.get("creater_id").getAsString())) {
            newest.add(0, a.get("id").getAsString());
        }
        // Copies are added until there are 11, one more than the 10 rows of the first page, so
        // newest.get(10) is reachable only through page two. For example, with 3 existing rows, 8
        // copies are added.
        for (int i = newest.size(); i < 11; i++) {
            JsonObject copy = app.deepCopy();
            copy.addProperty("id", TestServer.server().newId());
            TestServer.server().table("applications").add(copy);
            newest.add(0, copy.get("id").getAsString());
        }
        View page = page(0);
        ListView lv = (ListView) page.findViewById(R.id.lv_approval_list);
        TestServer.waitFor(() -> lv.getAdapter().getCount() == 10);
        // The first load-more fails while offline. The second must still fetch page two, which
        // makes the eleventh application appear.
        pullThroughOutage(page);
        find(lv, a -> ((Approval) a).getId().equals(newest.get(10)));

        // the approvals a chat message can carry
        SelectApprovalActivity select = Robolectric.buildActivity(SelectApprovalActivity.class,
                SelectApprovalActivity.createIntent(RuntimeEnvironment.getApplication(), "审批")).setup().get();
        ListView data = (ListView) select.findViewById(R.id.lv_data);
        TestServer.waitFor(() -> data.getAdapter().getCount() == 10);
        // SelectApprovalActivity pages the same applications. Its decor view is passed so that
        // pull() can find the pcf_layout inside it.
        pullThroughOutage(select.getWindow().getDecorView());
        find(data, a -> ((Approval) a).getId().equals(newest.get(10)));
    }

    /** A pull up while the network is down, then one with it back. */
    private static void pullThroughOutage(View page) {
        // Resetting the toasts makes the wait below match only the failure toast raised by this
        // pull.
        ShadowToast.reset();
        TestServer.offline(() -> {
            pull(page, true);
            TestServer.waitFor(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        pull(page, true);
    }

    @Test
    public void approvedToDoLeavesTheListAfterARefresh() throws Exception {
        as(APPLICANT);
        general("会议室预订");
        Thread.sleep(1000); // applyTime counts seconds: each later to-do sorts above the one before
        String first = general("投影仪借用");
        as(APPROVER);
        View page = page(R.id.tv_approval_upcoming);
        ListView lv = (ListView) page.findViewById(R.id.lv_approval_list);
        int i = find(lv, t -> ((Todo) t).getId().equals(first));
        lv.performItemClick(null, i, i);
        // The detail intent is captured now, but the screen is built only after the refresh, so
        // the approval happens while the list already holds the later to-do.
        Intent open = shadowOf(approvals).getNextStartedActivity();
        Thread.sleep(1000);
        as(APPLICANT);
        String later = general("白板采购");
        as(APPROVER);
        // The pull-down refresh must bring in the later application before the approval is made.
        pull(page, false);
        find(lv, t -> ((Todo) t).getId().equals(later));

        ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class, open).setup().get();
        TestServer.waitFor(() -> detail.findViewById(R.id.edt_detail) != null);
        type(detail, R.id.edt_detail, "同意");
        detail.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(detail::isFinishing);
        // After the approval the list must reload: the later to-do is still found, and no row
        // carries the approved id.
        find(lv, t -> ((Todo) t).getId().equals(later));
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            assertFalse(((Todo) lv.getAdapter().getItem(k)).getId().equals(first));
        }
    }

    @Test
    public void copiedToMe() {
        as(APPLICANT);
        String id = leave();
        as("13800000003");
        // tv_approval_giveme selects the copied-to-me tab, where the leave submitted above must
        // appear for this account.
        View page = page(R.id.tv_approval_giveme);
        ListView lv = (ListView) page.findViewById(R.id.lv_approval_list);
        find(lv, t -> ((Todo) t).getId().equals(id));
        TextView tip = (TextView) page.findViewById(R.id.tv_tip);
        // The tip must count exactly the rows the adapter holds once the leave has loaded.
        assertEquals("全部抄送(" + lv.getAdapter().getCount() + ")", tip.getText().toString());
    }
}
