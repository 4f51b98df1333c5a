/*
 * Robolectric tests that drive ChatActivity against the test IM server, with ImServer calls
 * standing in for the peer's side. Before each test, login() signs in and waits for IM login, and
 * close() ends the session after it, so every test starts from a fresh login. A test opens the
 * chat with openChat, acts on the UI, then checks either the server's copy of the peer's
 * conversation (lisCopy) or the rendered RecyclerView (list). Server work completes
 * asynchronously, so each check after an action polls a condition through TestServer.waitFor
 * instead of asserting at once.
 */
package com.bramebex.gridsplus.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.task.TaskActivity;
import com.bramebex.gridsplus.bean.SelectData;
import com.bramebex.gridsplus.view.SlideSwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 1:1 chat between 张伟 (logged in here, 10001_2001) and 李娜 (10001_2002, played through ImServer). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Package-visible so GroupChatActivityTest can use the logged-in user's IM name too.
     */
    static final String ME = "10001_2001";
    static final String LI = "10001_2002";

    /**
     * Set by login() before every test; openChat starts activities from it.
     */
    private MainActivity main;

    @Before
    public void login() {
        TestServer.start();
        main = LoggedIn.main("13800000001", "123456");
        // The tests assume IM login has finished, which shows as JMessageClient reporting a user
        // name.
        TestServer.waitFor(() -> JMessageClient.myName() != null);
    }

    private ChatActivity openChat() {
        // start only records the intent on main's shadow; building the activity from that intent
        // keeps the extras start put in, and setup runs create, start and resume.
        ChatActivity.start(main, main.getEmployeeByAccountId("2002"));
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The messages of 李娜's conversation with me, as the server holds them. */
    private static List<Message> lisCopy() {
        // Asked from the peer's side, so it holds what the peer received plus what the peer sent;
        // null until the first message, mapped to an empty list so size checks read 0 instead of
        // throwing.
        Conversation conversation = ImServer.get().conversation(LI, ConversationType.single, ME, false);
        return conversation == null ? new ArrayList<Message>() : conversation.getAllMessage();
    }

    /** Taps a function of the chat's functions panel (0 拍照 … 3 任务). */
    private static void function(ChatActivity chat, int position) {
        // The panel must be opened before its grid is clicked; the item click passes only position
        // and id, no view.
        chat.findViewById(R.id.iv_chat_func).performClick();
        ((GridView) chat.findViewById(R.id.gv_chat_item)).performItemClick(null, position, position);
    }

    private static RecyclerView list(ChatActivity chat) {
        // Robolectric does no layout by itself, so the list is measured and laid out at a fixed
        // 480x1600 to make the adapter bind rows; callers call this again after each change so
        // getChildAt sees the new rows.
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @After
    public void close() {
        LoggedIn.close();
    }

    @Test
    public void textAndPictureReachThePeer() throws IOException {
        ChatActivity chat = openChat();
        ((TextView) chat.findViewById(R.id.et_chat_input)).setText("你好");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // Waits until the peer holds exactly one message, so the text is at index 0.
        TestServer.waitFor(() -> lisCopy().size() == 1);
        assertEquals("你好", ((TextContent) lisCopy().get(0).getContent()).getText());

        // 图片: the gallery needs storage read access.
        function(chat, 1);
        // The request is only recorded; the gallery opens once the result callback is invoked by
        // hand below.
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Three arbitrary bytes are enough, because the assertion looks only at the message's
        // content type.
        File picture = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The started intent is the gallery pick; answering it with the file's URI sends the
        // picture.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        TestServer.waitFor(() -> lisCopy().size() == 2);
        assertEquals(ContentType.image, lisCopy().get(1).getContentType());
    }

    @Test
    public void peersMessagesShowLiveAndASharedTaskOpens() {
        ChatActivity chat = openChat();
        RecyclerView list = list(chat);
        // The peer sends one direct text and one text in a new group; the wait for exactly one row
        // shows the group text stays out of this 1:1 chat.
        ImServer.get().sendText(LI, ME, "收到");
        long group = ImServer.get().createGroup(LI, "项目组", ME);
        ImServer.get().sendGroupText(LI, group, "群里说");
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // list(chat) is called again so the row that arrived is bound before it is read.
        assertEquals("收到", ((TextView) list(chat).getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        // 任务: the picked task goes as a card, and tapping the card opens the tasks.
        function(chat, 3);
        // The task picker's answer is a list of SelectData under the "data" extra; here one task
        // with id 31.
        ArrayList<SelectData> picked = new ArrayList<>();
        picked.add(new SelectData("31", "季度报表"));
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("data", picked));
        // Two messages on the peer's side: the peer's own earlier text plus the task card.
        TestServer.waitFor(() -> lisCopy().size() == 2);
        assertEquals(ContentType.custom, lisCopy().get(1).getContentType());
        // Row 1 is the card, after the peer's text in row 0.
        View card = list(chat).getChildAt(1).findViewById(R.id.ll_msg_layout);
        assertEquals("季度报表", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        // The card's window position minus the list's gives its offset inside the list; 2 px are
        // added so the touch lands inside the card.
        int[] at = new int[2];
        card.getLocationInWindow(at);
        int[] origin = new int[2];
        list.getLocationInWindow(origin);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same spot and time make a tap sent through the list's
        // dispatchTouchEvent, so the list's own touch handling sees it.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] - origin[0] + 2, at[1] - origin[1] + 2, 0));
        }
        assertEquals(TaskActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSaveNoDisturbAndClearHistory() {
        ChatActivity chat = openChat();
        // A message is needed first so that clearing history has something to remove.
        ImServer.get().sendText(LI, ME, "在吗");
        TestServer.waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        chat.findViewById(R.id.toolbar_right_image).performClick();
        ChatUserSetActivity set = Robolectric.buildActivity(ChatUserSetActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // Idles the main looper so work the settings screen posted while starting runs before the
        // switch is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        set.findViewById(R.id.mSlideSwitchView).performClick();
        TestServer.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the flag per viewer: here the logged-in user's setting for the peer.
        assertEquals(1, ImServer.get().userInfo(ME, LI).getNoDisturb());
        assertEquals(true, ((SlideSwitchView) set.findViewById(R.id.mSlideSwitchView)).getChecked());

        set.findViewById(R.id.rl_clear).performClick();
        // The clear action asks for confirmation in an AppCompat dialog, answered by the shared
        // helper.
        GroupChatActivityTest.confirm();
        TestServer.waitFor(() -> "删除完成".equals(ShadowToast.getTextOfLatestToast()));
        // The conversation is gone from the server, and the still-open chat's list is emptied as
        // well.
        assertNull(ImServer.get().conversation(ME, ConversationType.single, LI, false));
        assertEquals(0, list(chat).getAdapter().getItemCount());
    }
}
