/*
 * Checks the messages tab of the main screen against two sources: an IM text sent through ImServer
 * and a JPush notification broadcast. The login runs through AuthClient first. MainActivity is
 * then built, and the test waits until the IM user, the current employee and the employee list are
 * ready, since both sources are keyed to the logged-in alias. Rows are found by title after a
 * manual layout. After each event the test checks the badge, the row's bubble, the IM unread count
 * and the stored PushMessage rows.
 */
package com.bramebex.gridsplus.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.PushMessage;
import com.bramebex.gridsplus.biz.AuthClient;
import com.bramebex.gridsplus.biz.LoginCallback;
import com.bramebex.gridsplus.dao.PushMessageDao;
import com.simple.bubbleviewlibrary.BubbleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Before
    public void server() {
        TestServer.start();
    }

    /** The row of the messages tab whose title is title, or null. */
    private static View row(MainActivity main, String title) {
        // A RecyclerView creates its child rows only during layout, so the list is measured and
        // laid out at a fixed 480 by 1600 before its children are searched.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_news);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Compares titles only and returns the first match.
            if (title.equals(((TextView) row.findViewById(R.id.tv_news_title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void liveMessageAndPushedMessageAreListed() {
        final boolean[] loggedIn = {false};
        new AuthClient().performUserLogin("13800000001", "123456", new LoginCallback() {
            @Override
            public void onSuccess(String code) {
                loggedIn[0] = true;
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
        // Waits for the login callback before building the main screen.
        TestServer.waitFor(() -> loggedIn[0]);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> JMessageClient.myName() != null && main.getCurrentEmployee() != null
                && !main.getEmployees().isEmpty());
        // The alias is the address that both the IM message and the stored push rows use for this
        // user.
        String me = main.getLoginAlias();

        // The text comes from another employee's IM account, so its row is titled with that
        // sender's name.
        ImServer.get().sendText("10001_2002", me, "下午三点开会");
        TestServer.waitFor(() -> row(main, "李娜") != null);
        View chat = row(main, "李娜");
        assertEquals("下午三点开会", ((TextView) chat.findViewById(R.id.tv_news_detail)).getText().toString());
        // The bubble shows one unread message, and the tab badge counts it too.
        assertEquals("1", ((BubbleView) chat.findViewById(R.id.bubble_view)).getText());
        assertEquals(1, (int) main.getBadgeView().getBadgeCount());
        chat.performClick();
        // Opening the chat clears both the tab badge and the IM conversation's unread count.
        assertEquals(0, (int) main.getBadgeView().getBadgeCount());
        assertEquals(0, ImServer.get().conversations(me).get(0).getUnReadMsgCnt());

        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // The extra JSON carries type 2, a title, the alert text shown as the row's detail, and a
        // noticeId.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":2,\"title\":\"通知公告\",\"alert\":\"周五停电\",\"noticeId\":\"7\"}");
        main.sendBroadcast(push);
        TestServer.waitFor(() -> row(main, "通知公告") != null);
        // The chat was already read, so the badge counts only the new notice.
        assertEquals(1, (int) main.getBadgeView().getBadgeCount());
        assertEquals("周五停电", ((TextView) row(main, "通知公告").findViewById(R.id.tv_news_detail)).getText().toString());
        List<PushMessage> stored = InitApplication.getInstance().getDaoSession().getPushMessageDao().queryBuilder()
                .where(PushMessageDao.Properties.accountNameProperty.eq(me)).list();
        // The push was saved once under the logged-in alias, with its noticeId and type.
        assertEquals(1, stored.size());
        assertEquals("7", stored.get(0).getNoticeId());
        assertEquals(Integer.valueOf(2), stored.get(0).getType());
    }
}
