/*
 * Robolectric tests that drive the task screens against the in-process TestServer and check both
 * the shown lists and the server's "tasks" rows. Each test builds its activities one at a time,
 * simulates taps, and takes the next started intent from the shadow of the previous screen to open
 * the following one. Every server round trip is asynchronous, so the tests block in
 * TestServer.waitFor on a visible result (finishing, a toast, a row) before asserting. Rows are
 * located through the row, shownList and text helpers imported from ProjectTest, where row gives
 * -1 for a missing title.
 */
package com.bramebex.gridsplus.activity.apply.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.fragment.ProjectTaskFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bramebex.gridsplus.activity.apply.project.ProjectTest.row;
import static com.bramebex.gridsplus.activity.apply.project.ProjectTest.shownList;
import static com.bramebex.gridsplus.activity.apply.project.ProjectTest.text;
import static officeserver.OfficeServer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Runs before every test, so each test starts with the server up and a logged-in session; the
     * server is started first and login follows.
     */
    @Before
    public void login() {
        TestServer.start();
        LoggedIn.main("13800000001", "123456");
    }

    /**
     * Creating a task with a due date and an urgency, then changing only its title, must leave
     * both values unchanged on the server.
     */
    @Test
    public void editKeepsDueDateAndUrgency() {
        AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.edt_title)).setText("季度报表");
        ((EditText) add.findViewById(R.id.edt_detail)).setText("三月底前");
        // Called directly instead of through a picker dialog; month argument 2 ends up as "03" in
        // the stored dueDate, so it is 0-based like DatePickerDialog's.
        add.onDateSet(null, 2031, 2, 15);
        add.findViewById(R.id.ll_project_priority).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The toolbar's right text saves; the save is asynchronous, so the test waits for the
        // screen to finish before reading anything.
        add.findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(add::isFinishing);

        // A new TaskActivity loads from the server, so finding the row proves the task was stored.
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        ListView part = shownList(tasks);
        int row = row(part, "季度报表", R.id.tv_detail);
        // The position doubles as the item id; the click starts TaskDetailActivity, whose intent
        // is fetched from the list screen's shadow.
        part.performItemClick(null, row, row);
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                shadowOf(tasks).getNextStartedActivity()).setup().get();
        ((EditText) detail.findViewById(R.id.edt_title)).setText("季度报表（初稿）");
        detail.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(detail::isFinishing);
        // Looking the row up by the new title shows the edit reached the server; the remaining
        // assertions then check the fields that were not touched.
        JsonObject task = TestServer.server().row("tasks", "title", "季度报表（初稿）");
        assertEquals("2031-03-15", str(task, "dueDate"));
        assertEquals("2", str(task, "urgency"));
    }

    /** Adds a task on AddTaskActivity, as its 确定 does. */
    private static void addTask(String title, String detail) {
        AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.edt_title)).setText(title);
        ((EditText) add.findViewById(R.id.edt_detail)).setText(detail);
        add.findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(add::isFinishing);
    }

    /**
     * Following a task must add it to the followed tab, and unfollowing must remove it there and
     * flip the label in the full list.
     */
    @Test
    public void followThenUnfollowShownInFollowedList() {
        addTask("跟进合同", "催回签字");

        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        ListView part = shownList(tasks);
        int row = row(part, "跟进合同", R.id.tv_detail);
        // getView with a null convertView inflates a fresh row bound to its listeners, so the
        // attention button can be clicked without the list being laid out.
        part.getAdapter().getView(row, null, part).findViewById(R.id.ll_layout_attention).performClick();
        // The toast is the only sign that the follow request came back.
        TestServer.waitFor(() -> "添加关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Tab 2 holds the followed tasks; shownList returns whichever list is visible now.
        tasks.selectTab(2);
        ListView followed = shownList(tasks);
        int followedRow = row(followed, "跟进合同", R.id.tv_detail);
        assertNotEquals(-1, followedRow);
        assertEquals("已关注", text(followed, followedRow, R.id.tv_attention));

        // Unfollows from the followed tab this time, using a fresh row view in the same way.
        followed.getAdapter().getView(followedRow, null, followed).findViewById(R.id.ll_layout_attention).performClick();
        TestServer.waitFor(() -> "取消关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The same followed list must now lack the row, which means it refreshed after the
        // unfollow.
        assertEquals(-1, row(followed, "跟进合同", R.id.tv_detail));
        // The all-tasks list must show the row as not followed as well, so both lists are updated.
        assertEquals("未关注", text(part, row(part, "跟进合同", R.id.tv_detail), R.id.tv_attention));
    }

    /**
     * After the activity is recreated, the restored fragments must not pile up: exactly two task
     * lists, and only one of them visible.
     */
    @Test
    public void recreatedTaskScreenShowsOneList() {
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class).setup();
        // Selecting tab 1 and idling the main looper lets the fragment switch commit before
        // recreate, so the restored state includes a tab change.
        controller.get().selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shownList(controller.get());
        int lists = 0;
        int shown = 0;
        // Counts every ProjectTaskFragment and the ones not hidden; extra copies added on restore
        // would raise either count.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectTaskFragment) {
                lists++;
                shown += f.isHidden() ? 0 : 1;
            }
        }
        assertEquals(2, lists);
        assertEquals(1, shown);
    }

    /**
     * A leader change the server refuses must leave the shown leader as it was.
     */
    @Test
    public void refusedLeaderChangeKeepsTheLeader() {
        addTask("换负责人", "交给李娜");
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        ListView part = shownList(tasks);
        int row = row(part, "换负责人", R.id.tv_detail);
        part.performItemClick(null, row, row);
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                shadowOf(tasks).getNextStartedActivity()).setup().get();
        TextView leader = detail.findViewById(R.id.tv_leader);
        // The leader is loaded asynchronously, so its text is captured only once it is non-empty.
        TestServer.waitFor(() -> leader.length() > 0);
        String before = leader.getText().toString();
        JsonObject task = TestServer.server().row("tasks", "title", "换负责人");
        // Appending "0" to the stored vtorKey makes the key the detail screen loaded differ from
        // the server's, which is how the test brings about the refusal.
        task.addProperty("vtorKey", str(task, "vtorKey") + "0"); // changed elsewhere meanwhile

        // The tap starts a picker; its result is fed back with request code 1 and an "object"
        // extra holding the employee looked up by account id.
        detail.findViewById(R.id.ll_leader_layout).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), 1,
                new Intent().putExtra("object", MainActivity.instance.getEmployeeByAccountId("2002")));
        TestServer.waitFor(() -> "修改任务负责人失败".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal toast alone is not enough; the label must still show the leader captured
        // before.
        assertEquals(before, leader.getText().toString());
    }

    /**
     * Deleting from the row's delete icon, after confirming, must remove the task from the list
     * and from the server.
     */
    @Test
    public void taskDeletedFromItsRow() {
        addTask("旧任务", "不再需要");

        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        ListView part = shownList(tasks);
        // Scrolling to the row and idling the looper lays it out, so its real child view with the
        // delete icon exists.
        part.setSelection(row(part, "旧任务", R.id.tv_detail));
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible children, so the adapter position is offset by the first
        // visible position, e.g. position 7 with the first visible at 5 gives child 2.
        View delete = part.getChildAt(row(part, "旧任务", R.id.tv_detail) - part.getFirstVisiblePosition())
                .findViewById(R.id.iv_delete);
        assertTrue(delete.isShown());
        delete.performClick();
        // The delete icon only opens a confirmation dialog; the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the row to vanish covers the asynchronous reload, and the null server row
        // then proves the deletion.
        TestServer.waitFor(() -> row(part, "旧任务", R.id.tv_detail) == -1);
        assertNull(TestServer.server().row("tasks", "title", "旧任务"));
    }
}
