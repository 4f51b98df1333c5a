/*
 * Robolectric tests of the agenda calendar against TestServer. Entries saved on two days get dots
 * and are listed per day; an entry is edited and another deleted; the view moves a month forward,
 * including after a failed month load; and an untitled entry is refused. login removes "agendas"
 * from the server state, so every test begins with no entries. entry adds rows straight to the
 * server for account 2001, and open builds a ScheduleActivity and waits for its list adapter. tap
 * turns a day number into a touch on the MonthDateView, and rows renders each listed row as a
 * string.
 */
package com.bramebex.gridsplus.activity.apply.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    /**
     * Taken once when the class loads, so every test builds its dates from the same month.
     */
    private static final Calendar NOW = Calendar.getInstance();
    /** This month as "yyyy-MM-". */
    private static final String THIS_MONTH = String.format("%04d-%02d-", NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH) + 1);

    /** Logged in, and no agenda entries yet. */
    @Before
    public void login() {
        TestServer.start();
        TestServer.server().state.remove("agendas");
        LoggedIn.main("13800000001", "123456");
    }

    private static void entry(String title, String start, String end) {
        JsonObject e = new JsonObject();
        e.addProperty("id", TestServer.server().newId());
        e.addProperty("vtorKey", "1");
        e.addProperty("accountId", "2001");
        e.addProperty("title", title);
        e.addProperty("description", title + "的说明");
        e.addProperty("start", start);
        e.addProperty("end", end);
        TestServer.server().table("agendas").add(e);
    }

    private static ScheduleActivity open() {
        ScheduleActivity a = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // Waits until the list has an adapter, which the screen sets once its first load is done.
        TestServer.waitFor(() -> list(a).getAdapter() != null);
        return a;
    }

    private static ListView list(ScheduleActivity a) {
        return (ListView) a.findViewById(R.id.agenda_listView);
    }

    private static List<Integer> dots(ScheduleActivity a) {
        // Reads the view's private daysHasThingList, the days of the shown month that carry a dot.
        return ReflectionHelpers.getField(a.findViewById(R.id.monthDateView), "daysHasThingList");
    }

    /** Taps a day of the month shown (6×7 grid, Sunday first). */
    private static void tap(ScheduleActivity a, int day) {
        MonthDateView v = (MonthDateView) a.findViewById(R.id.monthDateView);
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() drops the time fields, and getmSelMonth is 1-based, hence the -1; c is then the
        // 1st of the shown month.
        c.set(v.getmSelYear(), v.getmSelMonth() - 1, 1);
        // The cell index counts from the top-left square. If the 1st falls on a Wednesday
        // (DAY_OF_WEEK 4), day 10 gives 4 - 1 + 10 - 1 = 12, that is column 12 % 7 = 5 and row 12
        // / 7 = 1.
        int cell = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        // Only an ACTION_UP is sent, at the centre of that cell, with the view split into 7
        // columns and 6 rows.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                (cell % 7 + 0.5f) * v.getWidth() / 7f, (cell / 7 + 0.5f) * v.getHeight() / 6f, 0));
    }

    /** The rows listed for the selected day, as "title start|end|allDay". */
    private static List<String> rows(ScheduleActivity a) {
        List<String> out = new ArrayList<>();
        ListView list = list(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // For example, an all-day entry with no times reads "周会 ||全天".
            out.add(text(row, R.id.tv_title) + " " + text(row, R.id.tv_start) + "|" + text(row, R.id.tv_end)
                    + "|" + text(row, R.id.tv_all_day));
        }
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** 新增 on the selected day: fills and saves the add screen. */
    private static AddScheduleActivity add(ScheduleActivity a, String title) {
        // The add screen is started from the selected day; the save is only clicked here, and
        // callers wait for the screen to finish.
        a.findViewById(R.id.toolbar_right_text).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        AddScheduleActivity add = Robolectric.buildActivity(AddScheduleActivity.class, next).setup().get();
        ((TextView) add.findViewById(R.id.edt_title)).setText(title);
        ((TextView) add.findViewById(R.id.edt_detail)).setText(title + "的说明");
        add.findViewById(R.id.btn_save_agenda).performClick();
        return add;
    }

    @Test
    public void entriesOnTwoDaysAreMarkedAndListedPerDay() throws InterruptedException {
        ScheduleActivity a = open();
        tap(a, 10);
        AddScheduleActivity add = add(a, "周会");
        // Waits for both the add screen to finish and the dot to appear, so the second save starts
        // from a settled screen.
        TestServer.waitFor(() -> add.isFinishing() && dots(a).contains(10));
        Thread.sleep(500); // two saves within 500 ms count as a double click
        tap(a, 20);
        AddScheduleActivity add2 = add(a, "客户拜访");
        TestServer.waitFor(() -> add2.isFinishing() && dots(a).contains(20));

        ScheduleActivity b = open();
        // A freshly opened screen loads from the server and dots both days in ascending order; day
        // 15 lists nothing.
        assertEquals(Arrays.asList(10, 20), dots(b));
        tap(b, 10);
        assertEquals(Arrays.asList("周会 ||全天"), rows(b));
        tap(b, 20);
        assertEquals(Arrays.asList("客户拜访 ||全天"), rows(b));
        tap(b, 15);
        assertEquals(0, rows(b).size());
    }

    @Test
    public void anEntryIsChangedAndOneDeleted() {
        entry("评审", THIS_MONTH + "12 09:00", THIS_MONTH + "12 10:00");
        // One timed entry and one all-day entry with an empty end, both on day 12.
        entry("培训", THIS_MONTH + "12", "");
        ScheduleActivity a = open();
        tap(a, 12);
        list(a).performItemClick(null, 0, 0);
        ChangeScheduleActivity change = Robolectric.buildActivity(ChangeScheduleActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((TextView) change.findViewById(R.id.tv_begindate)).setText(THIS_MONTH + "12 08:30");
        change.findViewById(R.id.btn_save_agenda).performClick();
        TestServer.waitFor(change::isFinishing);
        assertEquals(THIS_MONTH + "12 08:30", TestServer.server().row("agendas", "title", "评审").get("start").getAsString());
        list(a).performItemClick(null, 0, 0); // opened again, the editor shows the change
        assertEquals(THIS_MONTH + "12 08:30", shadowOf(a).getNextStartedActivity().getStringExtra("startTime"));

        ScheduleActivity b = open();
        tap(b, 12);
        // The timed row shows 开始 and 结束 times and an empty all-day field; the all-day row shows no
        // times and 全天.
        assertEquals(Arrays.asList("评审 开始:08:30|结束:10:00|", "培训 ||全天"), rows(b));

        list(b).performItemClick(null, 1, 1);
        ChangeScheduleActivity delete = Robolectric.buildActivity(ChangeScheduleActivity.class,
                shadowOf(b).getNextStartedActivity()).setup().get();
        assertTrue(delete.findViewById(R.id.btn_delete_agenda).isShown());
        delete.findViewById(R.id.btn_delete_agenda).performClick();
        // Deleting asks for confirmation; only the positive button removes the entry on the server
        // and on the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(delete::isFinishing);
        assertEquals(null, TestServer.server().row("agendas", "title", "培训"));
        assertEquals(Arrays.asList("评审 开始:08:30|结束:10:00|"), rows(b));
    }

    @Test
    public void aFailedMonthLoadKeepsTheCalendarInStep() {
        Calendar next = (Calendar) NOW.clone();
        // next is the 1st of the following month. Its own year is used, so a December run
        // correctly moves on to January of the following year.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        entry("月初例会", String.format("%04d-%02d-05", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1), "");
        entry("本月", THIS_MONTH + "06", "");
        ScheduleActivity a = open();
        TestServer.waitFor(() -> dots(a).contains(6));

        TestServer.offline(() -> {
            // Going back a month while offline fails; the loading dialog must close afterwards,
            // and the calendar must stay on the current month.
            a.findViewById(R.id.iv_last).performClick();
            TestServer.waitFor(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A single step forward must then land on next month, both in the title and in the dots,
        // which shows the failed step did not move the calendar.
        a.findViewById(R.id.iv_next).performClick();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList(5), dots(a));
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月",
                ((TextView) a.findViewById(R.id.date_text)).getText().toString());
    }

    @Test
    public void nextMonthShowsItsEntries() {
        Calendar next = (Calendar) NOW.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        entry("月初例会", String.format("%04d-%02d-05", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1), "");
        entry("本月", THIS_MONTH + "06", "");
        ScheduleActivity a = open();
        // At first only this month's entry on the 6th is dotted; the entry on next month's 5th is
        // not.
        assertEquals(Arrays.asList(6), dots(a));

        a.findViewById(R.id.iv_next).performClick();
        TestServer.waitFor(() -> dots(a).contains(5));
        assertEquals(Arrays.asList(5), dots(a));
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月",
                ((TextView) a.findViewById(R.id.date_text)).getText().toString());
        tap(a, 5);
        assertEquals(Arrays.asList("月初例会 ||全天"), rows(a));
    }

    @Test
    public void anEntryWithoutTitleIsRefused() {
        ScheduleActivity a = open();
        // The empty title is rejected before any request, so the toast is there at once, and
        // nothing reaches the server.
        AddScheduleActivity add = add(a, "");
        assertEquals("日程标题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(TestServer.server().table("agendas").isEmpty());
    }
}
