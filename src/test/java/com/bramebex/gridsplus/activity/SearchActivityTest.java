/*
 * Checks message search across the logged-in user's conversations. A text sent through the
 * in-process IM server must be found by a keyword and must open its chat. A search row that is
 * bound again must show exactly one unread badge holding the current count. Both tests wait for
 * the IM login and for the conversation list to grow, because messages arrive asynchronously.
 */
package com.bramebex.gridsplus.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.chat.ChatActivity;
import com.jauker.widget.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        LoggedIn.close();
    }

    @Test
    public void aMessageTextFindsItsChat() {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        // The IM login finishes after the office login, and myName stays null until it does.
        TestServer.waitFor(() -> JMessageClient.myName() != null);
        // A chat opened with 王芳 and left empty, then a message from 李娜.
        ChatActivity.start(main, main.getEmployeeByAccountId("2003"));
        Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The sender id is the tenant id and an account id joined by "_", and the receiver is this
        // user's login alias.
        ImServer.get().sendText("10001_2002", main.getLoginAlias(), "下午三点开会");
        // A count of two means both the empty chat and the incoming conversation are listed.
        TestServer.waitFor(() -> main.getOtherConversations().size() == 2);

        main.findViewById(R.id.tv_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText("开会");
        ListView list = (ListView) search.findViewById(R.id.lv_news);
        // The search runs asynchronously once the text changes. A single result means the empty
        // conversation, which holds no match, was skipped.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals(ChatActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    /** The counts of the badges under view. */
    private static List<String> badges(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof BadgeView) {
            out.add(((BadgeView) view).getText().toString());
        }
        // Depth-first recursion in child order collects badge texts from the whole subtree,
        // including badges nested inside other groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(badges(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void aRowBoundAgainShowsOneBadgeWithTheCountNow() {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        TestServer.waitFor(() -> JMessageClient.myName() != null);
        ImServer.get().sendText("10001_2002", main.getLoginAlias(), "下午三点开会");
        TestServer.waitFor(() -> main.getOtherConversations().size() == 1);
        Conversation conv = main.getOtherConversations().get(0).getConversation();
        conv.setUnReadMessageCnt(3); // more unread than messages held here, as after a cleared history

        main.findViewById(R.id.tv_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText("开会");
        ListView list = (ListView) search.findViewById(R.id.lv_news);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list); // threw on the negative start index
        conv.setUnReadMessageCnt(1);
        // Passing the existing row as convertView rebinds it, the way a scrolling list reuses
        // rows.
        list.getAdapter().getView(0, row, list);
        assertEquals(Collections.singletonList("1"), badges(row)); // a second badge kept the old "3"
    }
}
