/*
 * Robolectric tests for weekly reports: saving a draft and submitting it, sharing a report through
 * the member picker chain, reading and commenting on a shared report, moving between weeks and
 * years, recreating the screen, and loads that fail. Only the server is started per test; tests
 * log in themselves, sometimes as an author first and then as a reader in the same test. Screens
 * are opened one from another by taking the next started intent, and intents passed between
 * screens are sent through a Parcel, as a real cross-screen delivery would. Loading is detected by
 * the latest dialog no longer showing, and results are checked in the server's "workReports" and
 * "workReportComments" rows.
 */
package com.bramebex.gridsplus.activity.apply.weekly;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.apply.AddMembersActivity;
import com.bramebex.gridsplus.activity.apply.ModifyParterActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.weekly.WeeklyComment;
import com.bramebex.gridsplus.fragment.SharedWeeklyFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeeklyActivityTest {

    /**
     * No login here, because each test or helper logs in with the account it needs.
     */
    @Before
    public void server() {
        TestServer.start();
    }

    /**
     * Treats the latest dialog as the loading one: loading is over once no dialog was ever shown
     * or that dialog is dismissed.
     */
    private static void waitLoaded() {
        TestServer.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    /**
     * Idling lays out the list so child 0 exists; only the first item's edt_content is set.
     */
    private static void fill(Activity a, int listId, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(listId);
        ((EditText) list.getChildAt(0).findViewById(R.id.edt_content)).setText(text);
    }

    /** 我的周报 → 新增: the form for this week, prefilled from the server. */
    private static AddWeeklyActivity openForm(WeeklyActivity weekly) {
        weekly.findViewById(R.id.toolbar_right_text).performClick();
        Intent intent = shadowOf(weekly).getNextStartedActivity();
        AddWeeklyActivity add = Robolectric.buildActivity(AddWeeklyActivity.class, intent).setup().get();
        waitLoaded();
        return add;
    }

    private static WeeklyActivity openWeekly() {
        WeeklyActivity weekly = Robolectric.buildActivity(WeeklyActivity.class).setup().get();
        waitLoaded();
        return weekly;
    }

    /**
     * The report of that account; null when it has none.
     */
    private static JsonObject report(String accountId) {
        return TestServer.server().row("workReports", "accountId", accountId);
    }

    /** The intent as another screen receives it: lists arrive as copies. */
    private static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** The author writes and submits this week's report, shared (共享给 → add) with one colleague. */
    private static void submitShared(String login, String colleagueId, String summary) {
        LoggedIn.main(login, "123456");
        AddWeeklyActivity add = openForm(openWeekly());
        fill(add, R.id.lv_this_week, "完成接口联调");
        fill(add, R.id.lv_next_week, "发布测试版");
        ((EditText) add.findViewById(R.id.edt_summary)).setText(summary);
        add.findViewById(R.id.ll_share_member).performClick();
        Intent share = shadowOf(add).getNextStartedActivity();
        ModifyParterActivity modify = Robolectric.buildActivity(ModifyParterActivity.class, copy(share)).setup().get();
        assertTrue(modify.findViewById(R.id.toolbar_right_image).isShown());
        modify.findViewById(R.id.toolbar_right_image).performClick();
        Intent pick = shadowOf(modify).getNextStartedActivity();
        AddMembersActivity picker = Robolectric.buildActivity(AddMembersActivity.class, copy(pick)).setup().get();
        ListView people = (ListView) picker.findViewById(R.id.hlv_contacts);
        // Ticks the checkbox of every contact with the given account id; if none matches, nobody
        // is added.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (colleagueId.equals(((Employee) people.getAdapter().getItem(i)).getAccountId())) {
                people.getAdapter().getView(i, null, people).findViewById(R.id.chb_member).performClick();
            }
        }
        picker.findViewById(R.id.toolbar_right_text).performClick();
        shadowOf(modify).receiveResult(pick, shadowOf(picker).getResultCode(), copy(shadowOf(picker).getResultIntent()));
        // The left toolbar image closes the members screen, and its result code and intent are
        // then returned to the form.
        modify.findViewById(R.id.toolbar_left_image).performClick();
        shadowOf(add).receiveResult(share, shadowOf(modify).getResultCode(), copy(shadowOf(modify).getResultIntent()));
        add.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(add::isFinishing);
    }

    /** Switches to 共享周报 through the title bar's popup. */
    private static void showShared(WeeklyActivity weekly) {
        weekly.findViewById(R.id.ll_title_bar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_task_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitLoaded();
    }

    /** The view of the tab shown now. */
    private static View shownTab(WeeklyActivity weekly) {
        for (Fragment f : weekly.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        return null;
    }

    /** Picks that date (month 0-based) on the shown tab's date picker and waits for its week. */
    private static void pickDate(WeeklyActivity weekly, int year, int month, int day) {
        shownTab(weekly).findViewById(R.id.tv_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded();
    }

    /** A submitted report of a past week as the server keeps it; items and sharers are JSON arrays, or '' for none. */
    private static void addReport(String accountId, String week, String items, String sharers) {
        TestServer.server().table("workReports").add(JsonParser.parseString("{id:'" + TestServer.server().newId()
                + "',tenantId:'10001',accountId:'" + accountId + "',weekReportTime:'" + week + "',type:'0',finalReport:'总结'"
                + ",accessoryId:'',thisWorkReportVO:" + items + ",nextWorkReportVO:[]"
                + ",shareEmployeeId:" + sharers + ",update_time_str:'2017-01-06 18:00'}"));
    }

    /** The reader opens 共享周报 and the report the author shared. */
    private static WeeklySharedDetailActivity openShared(String login, String author) {
        LoggedIn.main(login, "123456");
        WeeklyActivity weekly = openWeekly();
        showShared(weekly);
        ListView list = (ListView) weekly.findViewById(R.id.lv_shared_weekly);
        assertEquals(1, list.getCount());
        assertEquals(author, ((TextView) list.getChildAt(0).findViewById(R.id.tv_shared_weekly_name)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(weekly).getNextStartedActivity();
        return Robolectric.buildActivity(WeeklySharedDetailActivity.class, intent).setup().get();
    }

    /**
     * The toolbar's right text saves a draft (type "1"); reopening the form must prefill it, and
     * submitting must turn it into type "0" and block a second report this week.
     */
    @Test
    public void draftSavedThenSubmitted() {
        LoggedIn.main("13800000001", "123456");
        WeeklyActivity weekly = openWeekly();
        AddWeeklyActivity add = openForm(weekly);
        fill(add, R.id.lv_this_week, "整理需求");
        fill(add, R.id.lv_next_week, "开始开发");
        add.findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(add::isFinishing);
        assertEquals("1", report("2001").get("type").getAsString());

        add = openForm(weekly);
        assertEquals("整理需求", ((EditText) ((ListView) add.findViewById(R.id.lv_this_week)).getChildAt(0)
                .findViewById(R.id.edt_content)).getText().toString());
        ((EditText) add.findViewById(R.id.edt_summary)).setText("本周完成需求整理");
        add.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(add::isFinishing);
        assertEquals("0", report("2001").get("type").getAsString());

        // Result code 10 for the form's intent makes the list screen reload, and the new summary
        // then shows in tv_reward.
        shadowOf(weekly).receiveResult(add.getIntent(), 10, new Intent());
        TestServer.waitFor(() -> "本周完成需求整理".equals(((TextView) weekly.findViewById(R.id.tv_reward)).getText().toString()));
        weekly.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals("您本周已经添加过周报了", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A report shared with one colleague must appear in that colleague's shared tab with its
     * summary and its single item.
     */
    @Test
    public void sharedReportSeenByColleague() {
        submitShared("13800000004", "2003", "联调完成");
        WeeklySharedDetailActivity detail = openShared("13800000003", "陈杰");
        TestServer.waitFor(() -> "联调完成".equals(((TextView) detail.findViewById(R.id.tv_reward)).getText().toString()));
        assertEquals(1, ((ListView) detail.findViewById(R.id.lv_this_week)).getCount());
    }

    /**
     * On a shared report, the reader comments, replies to the comment and then deletes the reply;
     * the reply must be linked to the author's report on the server and vanish from it.
     */
    @Test
    public void commentReplyAndDelete() {
        submitShared("13800000002", "2004", "市场调研");
        WeeklySharedDetailActivity detail = openShared("13800000004", "李娜");
        ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
        EditText input = (EditText) detail.findViewById(R.id.et_comment);
        // Waiting for the report's item ensures the report is loaded before any comment is sent.
        TestServer.waitFor(() -> ((ListView) detail.findViewById(R.id.lv_this_week)).getCount() == 1);

        input.setText("辛苦了");
        detail.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(() -> comments.getCount() == 1);

        // Long-pressing comment 0 and picking menu item 0 sets up a reply to it.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        input.setText("继续加油");
        detail.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(() -> comments.getCount() == 2);
        // The reply comes second, and its replier is the reading account.
        WeeklyComment reply = (WeeklyComment) comments.getItemAtPosition(1);
        assertEquals("陈杰", reply.getReplyer_userName());
        String reportId = report("2002").get("id").getAsString();
        assertEquals(reportId, TestServer.server().row("workReportComments", "id", reply.getId())
                .get("weekWorkReportId").getAsString());
        // A further plain comment must be added as the third entry rather than as a reply.
        input.setText("周五再对一次"); // a comment after the reply reloads the report's thread
        detail.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(() -> comments.getCount() == 3);

        // Position 1 is the reply; menu item 1 deletes it, leaving two comments.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestServer.waitFor(() -> comments.getCount() == 2);
        assertNull(TestServer.server().row("workReportComments", "id", reply.getId()));
    }

    /**
     * Picking a date in another year must update the year label too, not only the week.
     */
    @Test
    public void aDateInAnotherYearShowsThatYear() {
        LoggedIn.main("13800000001", "123456");
        WeeklyActivity weekly = openWeekly();
        pickDate(weekly, 2020, 5, 10);
        assertEquals("2020年", ((TextView) weekly.findViewById(R.id.tv_year)).getText().toString());
    }

    /**
     * Weeks 2 and 3 of 2017 (from 2 and 9 January): 陈杰's first report has an item and is shared
     * with 王芳, the second has neither.
     */
    @Test
    public void anotherWeekShowsNothingOfTheLastOne() {
        // Week keys are the year followed by the week number, as the javadoc describes; the second
        // report passes "''" for both items and sharers.
        addReport("2004", "20172", "[{number:'1',content:'盘点',workStatus:'已完成'}]", "['2003']");
        addReport("2004", "20173", "''", "''");
        LoggedIn.main("13800000004", "123456");
        WeeklyActivity weekly = openWeekly();
        // Month 0 day 3 falls in the first seeded week and day 10 in the second.
        pickDate(weekly, 2017, 0, 3);
        TextView sharers = (TextView) shownTab(weekly).findViewById(R.id.tv_share_member);
        ListView items = (ListView) shownTab(weekly).findViewById(R.id.lv_this_week);
        TestServer.waitFor(() -> "王芳".equals(sharers.getText().toString()));
        assertEquals(1, items.getCount());
        pickDate(weekly, 2017, 0, 10);
        // Idling applies the second week's reply, which must leave neither the sharer name nor the
        // item of the first week.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", sharers.getText().toString());
        assertEquals(0, items.getCount());

        // 王芳's 共享周报 fails to load once, then shows week 2, then fails again
        LoggedIn.main("13800000003", "123456");
        // As the sharer, a failed first load of the shared tab must not block a later date pick
        // from listing the shared report.
        WeeklyActivity reader = openWeekly();
        TestServer.offline(() -> showShared(reader));
        pickDate(reader, 2017, 0, 3);
        ListView shared = (ListView) shownTab(reader).findViewById(R.id.lv_shared_weekly);
        assertEquals(1, shared.getCount());
        // A failed load for the next week must clear the list instead of keeping the previous
        // week's report.
        TestServer.offline(() -> pickDate(reader, 2017, 0, 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shared.getCount());
    }

    /**
     * After recreate and switching tabs, there must be exactly two fragments, and only the
     * SharedWeeklyFragment visible.
     */
    @Test
    public void recreatedScreenKeepsOneFragmentPerTab() {
        LoggedIn.main("13800000001", "123456");
        ActivityController<WeeklyActivity> controller = Robolectric.buildActivity(WeeklyActivity.class).setup();
        waitLoaded();
        controller.recreate();
        waitLoaded();
        showShared(controller.get());
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(2, fragments.size());
        for (Fragment f : fragments) {
            assertEquals(f instanceof SharedWeeklyFragment, f.isVisible());
        }
    }

    /**
     * Even when the form fails to load its prefill, the typed draft must still be saved.
     */
    @Test
    public void draftSavedAfterTheFormFailedToLoad() {
        LoggedIn.main("13800000005", "123456");
        WeeklyActivity weekly = openWeekly();
        // A one-element array lets the lambda hand the activity out, since a captured local must
        // be effectively final.
        AddWeeklyActivity[] add = new AddWeeklyActivity[1];
        TestServer.offline(() -> add[0] = openForm(weekly));
        assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
        fill(add[0], R.id.lv_this_week, "盘点库存");
        add[0].findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(add[0]::isFinishing);
        assertEquals("盘点库存", report("2005").getAsJsonArray("thisWorkReportVO").get(0).getAsJsonObject().get("content").getAsString());
    }

    /**
     * An item typed and then erased counts as empty: submitting must show the refusal toast, keep
     * the form open and store no report.
     */
    @Test
    public void reportWithEmptyItemRefused() {
        LoggedIn.main("13800000003", "123456");
        AddWeeklyActivity add = openForm(openWeekly());
        fill(add, R.id.lv_this_week, "整理需求");
        fill(add, R.id.lv_this_week, ""); // erased again
        fill(add, R.id.lv_next_week, "整理文档");
        ((EditText) add.findViewById(R.id.edt_summary)).setText("本周总结");
        add.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请完善本周工作成效", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(report("2003"));
    }
}
