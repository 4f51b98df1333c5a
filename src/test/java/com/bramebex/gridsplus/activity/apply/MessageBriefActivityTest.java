/*
 * Checks the notice list end to end. A notice is added to the server's "announcements" table, and
 * a matching PushMessage is inserted through the app's DAO session. MessageBriefActivity is then
 * launched through its static start method, and its list is checked, opened and cleared by a long
 * press. Opening a row must start the detail screen with the notice id and make the server write a
 * row in "announcementAccounts". Deleting must empty both the adapter and the DAO table. The
 * server starts before each test and the login closes after it, so no state carries over between
 * tests.
 */
package com.bramebex.gridsplus.activity.apply;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.PushMessage;
import com.bramebex.gridsplus.bean.PushMessageType;
import com.bramebex.gridsplus.dao.PushMessageDao;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageBriefActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        LoggedIn.close();
    }

    @Test
    public void pushedNoticeIsListedOpenedAndDeleted() {
        MainActivity main = LoggedIn.main("13800000003", "123456");
        JsonObject notice = new JsonObject();
        notice.addProperty("id", "7001");
        notice.addProperty("tenantId", "10001");
        notice.addProperty("accountId", "2001");
        notice.addProperty("username", "张伟");
        notice.addProperty("day", "2026-09-28 10:00:00");
        notice.addProperty("title", "放假通知");
        notice.addProperty("content", "国庆放假七天");
        notice.addProperty("level", "0");
        notice.addProperty("type", "1");
        notice.add("organIds", new JsonArray());
        // organIds is built as an empty array and then given its single entry.
        notice.getAsJsonArray("organIds").add("1");
        TestServer.server().table("announcements").add(notice);
        PushMessageDao dao = InitApplication.getInstance().getDaoSession().getPushMessageDao();
        // The local record carries the server notice's id "7001" and the NOTICE type that start is
        // given below, which is what places it on this list.
        dao.insert(new PushMessage(null, main.getLoginAlias(), "announcement", "7001", "", "",
                System.currentTimeMillis(), null, "放假通知", "国庆放假七天", PushMessageType.NOTICE.getType()));

        MessageBriefActivity.start(main, "通知公告", PushMessageType.NOTICE.getType());
        // start only queues an intent on the main activity's shadow, so the screen is built by
        // hand from that queued intent.
        MessageBriefActivity brief = Robolectric.buildActivity(MessageBriefActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = brief.findViewById(R.id.lv_notice_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("放假通知", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText().toString());

        // Clicking position 0 opens the only notice; the intent it starts is read from the shadow
        // instead of being launched.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(brief).getNextStartedActivity();
        assertEquals("7001", detail.getStringExtra("noticeId"));
        // The server records the read asynchronously, so the test polls until the row appears and
        // then checks the account it was recorded for.
        TestServer.waitFor(() -> TestServer.server().row("announcementAccounts", "announcementId", "7001") != null);
        assertEquals("2003", TestServer.server().row("announcementAccounts", "announcementId", "7001").get("accountId").getAsString());

        // The long-click listener is called directly. The first item of the dialog it opens must
        // remove the row from both the adapter and the DAO table.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, dao.count());
    }
}
