/*
 * Robolectric tests of the project screens against TestServer. They cover creating, archiving and
 * deleting a project, refusing one without a title, adding members and removing one, moving a task
 * across a project's board by its progress, and recreated screens that still show a single list.
 * Every test starts the server and logs in the first account. create makes a project through its
 * form and returns the server's id for it. shownList waits for the visible fragment to finish
 * loading, and text and row read rows by building fresh adapter views. lists counts fragments once
 * network calls and the main looper have gone quiet.
 */
package com.bramebex.gridsplus.activity.apply.project;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.apply.AddMembersActivity;
import com.bramebex.gridsplus.activity.apply.ModifyParterActivity;
import com.bramebex.gridsplus.activity.apply.task.AddTaskActivity;
import com.bramebex.gridsplus.activity.apply.task.TaskDetailActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.fragment.ProjectListFragment;
import com.bramebex.gridsplus.fragment.TaskListFragment;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static officeserver.OfficeServer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

    @Before
    public void login() {
        TestServer.start();
        LoggedIn.main("13800000001", "123456");
    }

    @Test
    public void projectCreatedArchivedAndDeleted() {
        ProjectActivity projects = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        ListView open = shownList(projects);
        projects.findViewById(R.id.toolbar_right_text).performClick();
        AddProjectActivity add = Robolectric.buildActivity(AddProjectActivity.class,
                shadowOf(projects).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edt_title)).setText("年度规划");
        ((EditText) add.findViewById(R.id.edt_detail)).setText("明年的目标");
        add.findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(add::isFinishing);
        // The new project appears at row 0 of the open list, which was fetched before it was
        // added, without the test refreshing anything.
        assertEquals("年度规划", text(open, 0, R.id.tv_title));

        // In the long-press dialog, item 0 opens the settings, item 1 archives and item 2 deletes,
        // as the tests below use them.
        open.getOnItemLongClickListener().onItemLongClick(open, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestServer.waitFor(() -> "归档项目成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once archived, the project leaves the open list; tab 1 lists it, and the server row gets
        // filing "1".
        assertEquals(-1, row(open, "年度规划", R.id.tv_title));
        projects.showTab(1);
        ListView archived = shownList(projects);
        int row = row(archived, "年度规划", R.id.tv_title);
        assertEquals("1", str(TestServer.server().row("projects", "title", "年度规划"), "filing"));

        archived.getOnItemLongClickListener().onItemLongClick(archived, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Deleting from the archived list removes the row on screen, and the server then has no
        // project with that title.
        TestServer.waitFor(() -> row(archived, "年度规划", R.id.tv_title) == -1);
        assertNull(TestServer.server().row("projects", "title", "年度规划"));
    }

    @Test
    public void projectWithoutTitleRefused() {
        int before = TestServer.server().table("projects").size();
        AddProjectActivity add = Robolectric.buildActivity(AddProjectActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.edt_detail)).setText("没有标题");
        add.findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(() -> true);
        assertEquals("项目标题输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // An unchanged table size shows that no project was created on the server.
        assertEquals(before, TestServer.server().table("projects").size());
    }

    @Test
    public void membersAddedAndOneRemoved() {
        String id = create("客户回访");
        ProjectActivity projects = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        ListView open = shownList(projects);
        int row = row(open, "客户回访", R.id.tv_title);
        open.getOnItemLongClickListener().onItemLongClick(open, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ProjectSettingActivity setting = Robolectric.buildActivity(ProjectSettingActivity.class,
                shadowOf(projects).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) setting.findViewById(R.id.gv_member);
        // A new project starts with a single member in its grid.
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 1);

        setting.findViewById(R.id.btn_add_member).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivity();
        AddMembersActivity picker = Robolectric.buildActivity(AddMembersActivity.class, pick).setup().get();
        ListView people = (ListView) picker.findViewById(R.id.hlv_contacts);
        // Each matching row is built fresh through getView, and its checkbox is clicked to select
        // that person.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            String name = ((Employee) people.getAdapter().getItem(i)).getUserName();
            if (name.equals("李娜") || name.equals("陈杰")) {
                people.getAdapter().getView(i, null, people).findViewById(R.id.chb_member).performClick();
            }
        }
        picker.findViewById(R.id.toolbar_right_text).performClick();
        // Waits until the server holds 3 members, then forwards the picker's result to the
        // settings screen so its grid shows all 3.
        TestServer.waitFor(() -> members(id) == 3);
        shadowOf(setting).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, grid.getAdapter().getCount());

        setting.findViewById(R.id.tv_query).performClick();
        ModifyParterActivity modify = Robolectric.buildActivity(ModifyParterActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        ListView parters = (ListView) modify.findViewById(R.id.lv_parter);
        for (int i = 0; i < parters.getAdapter().getCount(); i++) {
            if (((Employee) parters.getAdapter().getItem(i)).getUserName().equals("李娜")) {
                parters.performItemClick(null, i, i);
            }
        }
        // Deletes whoever is selected, which at this point is only 李娜.
        modify.findViewById(R.id.toolbar_delete_image).performClick();
        // a tap before the reply moves the selection; the member removed is still 李娜
        parters.performItemClick(null, 0, 0);
        // The list shrinks to 2 on screen and on the server, and 李娜's row is gone.
        TestServer.waitFor(() -> parters.getAdapter().getCount() == 2);
        assertEquals(2, members(id));
        assertEquals(-1, row(parters, "李娜", R.id.tv_name));
    }

    @Test
    public void taskCreatedInProjectMovesOnBoardByProgress() {
        String id = create("官网改版");
        Intent board = new Intent().putExtra("projectId", id);
        ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, board).setup().get();
        // The board opens on its first tab, and the new task is expected there at row 0.
        ListView soon = shownList(detail);
        assertTrue(detail.findViewById(R.id.toolbar_right_image).isShown());
        detail.findViewById(R.id.toolbar_right_image).performClick();
        AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edt_title)).setText("首页设计");
        ((EditText) add.findViewById(R.id.edt_detail)).setText("新首页");
        add.findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(add::isFinishing);
        assertEquals(0, row(soon, "首页设计", R.id.tv_detail));

        soon.performItemClick(null, 0, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        TaskDetailActivity task = Robolectric.buildActivity(TaskDetailActivity.class, open).setup().get();
        ((SeekBar) task.findViewById(R.id.sb_progress)).setProgress(100);
        task.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(task::isFinishing);
        shadowOf(detail).receiveResult(open, shadowOf(task).getResultCode(), shadowOf(task).getResultIntent());
        assertEquals(-1, row(soon, "首页设计", R.id.tv_detail));
        detail.showTab(2);
        // Tab 2 now lists the task, and its stageId on the server equals the project's third stage
        // id (index 2).
        assertEquals(0, row(shownList(detail), "首页设计", R.id.tv_detail));
        JsonObject project = TestServer.server().row("projects", "id", id);
        assertEquals(project.getAsJsonArray("stages").get(2).getAsString(),
                str(TestServer.server().row("tasks", "title", "首页设计"), "stageId"));
    }

    /** How many fragments of that kind the screen holds, and how many of them are on show. */
    private static List<Integer> lists(FragmentActivity activity, Class<?> kind) {
        TestServer.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().getDispatcher().getRunningCallCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
        int held = 0;
        int shown = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                held++;
                shown += f.isHidden() ? 0 : 1;
            }
        }
        return Arrays.asList(held, shown);
    }

    @Test
    public void recreatedProjectScreensShowOneList() {
        ActivityController<ProjectActivity> projects = Robolectric.buildActivity(ProjectActivity.class).setup();
        projects.get().showTab(1);
        projects.recreate();
        // After switching to tab 1 and recreating, ProjectActivity holds 2 list fragments with 1
        // on show, so restoring does not stack extra visible lists. The board below must hold 3
        // task lists with 1 on show.
        assertEquals(Arrays.asList(2, 1), lists(projects.get(), ProjectListFragment.class));

        String id = create("内网迁移");
        ActivityController<ProjectDetailActivity> board = Robolectric.buildActivity(ProjectDetailActivity.class,
                new Intent().putExtra("projectId", id)).setup();
        shownList(board.get());
        board.recreate();
        assertEquals(Arrays.asList(3, 1), lists(board.get(), TaskListFragment.class));
    }

    /** Creates a project through its form and returns the id the server gave it. */
    private static String create(String title) {
        AddProjectActivity add = Robolectric.buildActivity(AddProjectActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.edt_title)).setText(title);
        ((EditText) add.findViewById(R.id.edt_detail)).setText(title);
        add.findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(add::isFinishing);
        return str(TestServer.server().row("projects", "title", title), "id");
    }

    private static int members(String projectId) {
        // Reads the size of the server row's members array; an unknown id gives a null row and
        // throws.
        return TestServer.server().row("projects", "id", projectId).getAsJsonArray("members").size();
    }

    /** The list of the fragment on show, once its first load is done. */
    public static ListView shownList(FragmentActivity activity) {
        // The lambda fills a one-slot array because it cannot assign a local. A fragment counts as
        // ready when it is not hidden, has a view, and its ll_load_layout is GONE; if several
        // qualify, the last in the manager's order wins.
        final Fragment[] shown = new Fragment[1];
        TestServer.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (!f.isHidden() && f.getView() != null
                        && f.getView().findViewById(R.id.ll_load_layout).getVisibility() == View.GONE) {
                    shown[0] = f;
                }
            }
            return shown[0] != null;
        });
        // Project and task list fragments are both read through the same lv_project_list id.
        return (ListView) shown[0].getView().findViewById(R.id.lv_project_list);
    }

    public static String text(AbsListView list, int position, int id) {
        // Passes a null convert view, so every call builds a new row, and reads the TextView with
        // that id.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The position of the row showing that text, or -1. */
    public static int row(AbsListView list, String value, int id) {
        // A linear scan that returns the first match, so duplicate texts always give the lower
        // position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(text(list, i, id))) {
                return i;
            }
        }
        return -1;
    }
}
