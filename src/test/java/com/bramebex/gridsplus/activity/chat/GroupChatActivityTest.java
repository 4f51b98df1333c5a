/*
 * Robolectric tests of group chats and their settings screen, run against TestServer, where
 * ImServer plays the other members. server() only starts the server; each test signs in itself,
 * and close() ends the session. One test checks the @ banner when a group opens with more unread
 * than stored; the other walks a group from creation in the contacts picker, through an @ mention,
 * renaming and removing a member, to leaving it, checking server membership through members()
 * after each confirmation. confirm() is package-visible and also answers dialogs in
 * ChatActivityTest.
 */
package com.bramebex.gridsplus.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.AddMembersActivity;
import com.bramebex.gridsplus.bean.Employee;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    /**
     * Maps the server's member list to IM user names, which have the form tenant, underscore,
     * account id.
     */
    private static List<String> members(long groupId) {
        List<String> names = new ArrayList<>();
        for (UserInfo member : ImServer.get().members(groupId)) {
            names.add(member.getUserName());
        }
        return names;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** Presses 确定 on the latest dialog and lets its handler run. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> true);
    }

    /**
     * Depth-first search returning the first EditText under view, or null if there is none; it
     * finds the rename dialog's field without knowing its id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @After
    public void close() {
        LoggedIn.close();
    }

    @Test
    public void mentionShownWhenMoreAreUnreadThanStored() {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        TestServer.waitFor(() -> JMessageClient.myName() != null);
        // The group holds two people: the member who creates it and the logged-in user.
        long groupId = ImServer.get().createGroup("10001_2002", "周会", ChatActivityTest.ME);
        // The only stored message mentions the current user by name.
        ImServer.get().sendGroupText("10001_2002", groupId, "@" + main.getCurrentEmployee().getUserName() + " 明天九点");
        // An unread count of 3 against the single message the server holds is the case this test
        // is named for.
        GroupChatActivity.start(main, groupId, "周会", 3);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.at_user).getVisibility());
    }

    @Test
    public void groupOfThreeColleaguesIsMadeRenamedShrunkAndLeft() {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        TestServer.waitFor(() -> JMessageClient.myName() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The toolbar button on the main screen opens the contacts picker used to start a group.
        main.findViewById(R.id.toolbar_right_image).performClick();
        final AddMembersActivity picker = Robolectric.buildActivity(AddMembersActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.hlv_contacts);
        // Rows come from getView for each position because the ListView is never laid out; three
        // colleagues are picked by their display name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            if (name.equals("李娜") || name.equals("王芳") || name.equals("陈杰")) {
                list.performItemClick(row, i, i);
            }
        }
        picker.findViewById(R.id.toolbar_right_text).performClick();
        // The picker finishing marks the group as created; the started intent then goes to the new
        // chat.
        TestServer.waitFor(picker::isFinishing);
        Intent next = shadowOf(picker).getNextStartedActivity();
        // 0 is the fallback if the intent carries no group id.
        long groupId = next.getLongExtra("group_id", 0);
        // Four members: the three picked plus the creator.
        assertEquals(4, members(groupId).size());
        assertTrue(members(groupId).containsAll(java.util.Arrays.asList("10001_2002", "10001_2003", "10001_2004")));
        final GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, next).setup().get();

        // "@" typed after some text opens the picker; the picked name replaces that "@".
        EditText input = (EditText) chat.findViewById(R.id.et_chat_input);
        // Text is set first and "@" appended after it, so the "@" is typed behind existing text
        // and opens the member picker.
        input.setText("好的");
        input.getText().append("@");
        AddMembersActivity at = Robolectric.buildActivity(AddMembersActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ListView atList = (ListView) at.findViewById(R.id.hlv_contacts);
        atList.performItemClick(atList.getAdapter().getView(1, null, atList), 1, 1);
        at.findViewById(R.id.toolbar_right_text).performClick();
        // The picked user name comes from the adapter's item at the clicked position 1.
        String picked = ((Employee) atList.getItemAtPosition(1)).getUserName();
        // The result is the earlier text, one "@", then the picked user name.
        assertEquals("好的@" + picked, input.getText().toString());
        // 图片: the gallery asks for storage read access.
        chat.findViewById(R.id.iv_chat_func).performClick();
        ((android.widget.GridView) chat.findViewById(R.id.gv_chat_item)).performItemClick(null, 1, 1);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);

        chat.findViewById(R.id.toolbar_right_image).performClick();
        GroupChatSetActivity set = Robolectric.buildActivity(GroupChatSetActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // Member details load asynchronously; the count label reading four shows they arrived.
        TestServer.waitFor(() -> "(4人)".equals(((TextView) set.findViewById(R.id.tv_member_count)).getText().toString()));

        set.findViewById(R.id.rl_name_layout).performClick();
        // The rename dialog's field is found by searching its decor view.
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("周报小组");
        confirm();
        assertEquals("周报小组", ImServer.get().groupInfo(ChatActivityTest.ME, groupId).getGroupName());
        // The chat's title starts with the new name, followed by the member count.
        assertTrue(title(chat).startsWith("周报小组"));

        // The owner taps a colleague's cell (the first is the owner) and confirms.
        String removed = "10001_" + ((com.bramebex.gridsplus.bean.Employee) ((android.widget.GridView)
                set.findViewById(R.id.gv_user)).getAdapter().getItem(1)).getAccountId();
        ((android.widget.GridView) set.findViewById(R.id.gv_user)).performItemClick(null, 1, 1);
        confirm();
        assertEquals(3, members(groupId).size());
        assertTrue(!members(groupId).contains(removed));
        // The title now shows the new name with the reduced count.
        assertEquals("周报小组(3人)", title(chat));

        set.findViewById(R.id.btn_exit_chat).performClick();
        confirm();
        assertTrue(!members(groupId).contains(ChatActivityTest.ME));
        // Leaving closes both the settings screen and the chat behind it.
        assertTrue(set.isFinishing() && chat.isFinishing());
    }
}
