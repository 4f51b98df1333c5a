/*
 * Wraps the IM SDK's JMessageClient in a lazily created singleton that offers message factories,
 * conversation and group calls, and login and logout. A successful login registers this object as
 * the SDK's event receiver, and logout unregisters it. While registered, incoming messages are
 * reposted to EventBus, notification clicks bring up MainActivity, and login-state changes show a
 * modal dialog that leads to LoginActivity. The enter and exit conversation calls also record
 * which chat is open, and isCurrentConversation reads that record. setContext must be called
 * first, because the notification and dialog handlers start activities through the stored context.
 */
package com.bramebex.gridsplus.utils.chat;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.exceptions.JMFileSizeExceedException;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.bramebex.gridsplus.activity.ActivityStack;
import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.receiver.MessageEvent2;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class JMessageHelper {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static JMessageHelper instance;

    /**
     * Null until setContext is called. It is used to start activities and to write preferences
     * from the event handlers.
     */
    private Context context;

    /**
     * 0 means no open chat, 1 a single chat and 2 a group chat. The enter methods set it and
     * exitConversation resets it to 0.
     */
    private int conversationType = 0;
    /**
     * Meaningful only while conversationType is 2.
     */
    private long currentGroupId;
    /**
     * Meaningful only while conversationType is 1. It stays null until the first single chat is
     * entered.
     */
    private String chatTarget;

    private JMessageHelper() {
    }

    /**
     * The method is synchronized so that two threads making the first call at the same time still
     * share one instance.
     */
    public static synchronized JMessageHelper getInstance() {
        if (instance == null) {
            instance = new JMessageHelper();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The receiver is registered only on response code 0, and before the caller's callback runs,
     * so the callback already sees events wired up. On failure the caller still gets the SDK code
     * and message. callback must not be null.
     */
    public void login(String userName, String password, final BasicCallback callback) {
        JMessageClient.login(userName, password, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode == 0) {
                    registerReceiver();
                }
                callback.gotResult(responseCode, responseMessage);
            }
        });
    }

    /**
     * Unregisters before logging out, so no SDK events reach this object after logout starts.
     */
    public void logout() {
        unregisterReceiver();
        JMessageClient.logout();
    }

    //获取用户信息
    public void getUserInfo(String userName, GetUserInfoCallback callback) {
        // Looks the user up under the same fixed app key that the single-chat factories pass.
        JMessageClient.getUserInfo(userName, "YOUR_JMESSAGE_APP_KEY", callback);
    }

    /**
     * Sends an update only when the name differs from the current nickname. The outcome is only
     * logged and is not reported to the caller.
     */
    public void updateNickname(String name) {
        UserInfo myInfo = JMessageClient.getMyInfo();
        if (!myInfo.getNickname().equals(name)) {
            myInfo.setNickname(name);
            JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    LogUtils.logError("updateMyInfo:" + responseMessage);
                    if (responseCode == 0) {
                        LogUtils.logError("updateMyInfo success");
                    }
                }
            });
        }
    }

    private void registerReceiver() {
        // Registering makes the SDK deliver its events to this object's onEvent and
        // onEventMainThread methods.
        JMessageClient.registerEventReceiver(this);
    }

    private void unregisterReceiver() {
        JMessageClient.unRegisterEventReceiver(this);
    }

    /**
     * Rewraps each received SDK message as a MessageEvent2 and hands it to the default EventBus.
     */
    public void onEvent(MessageEvent event) {//消息事件
        Message msg = event.getMessage();
        EventBus.getDefault().post(new MessageEvent2(msg));
    }

    public void onEvent(NotificationClickEvent event) {//通知栏点击事件
        // Fails fast when setContext was never called, because the launch below needs a context.
        if (context == null) {
            throw new RuntimeException("JMessageSDKHelper not init.");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(context.getPackageName(), MainActivity.class.getName());
        intent.setComponent(cn);
        // NEW_TASK lets the stored context start an activity even if it is not an Activity. The
        // ACTION_MAIN, LAUNCHER and RESET_TASK_IF_NEEDED parts match a launch from the home
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    /**
     * Only three reasons get a text. For any other reason reasonStr stays null and the dialog is
     * still shown. The SDK calls this one on the main thread, where the dialog can be shown.
     */
    public void onEventMainThread(LoginStateChangeEvent event) {//登录状态变化事件
        LoginStateChangeEvent.Reason reason = event.getReason();
        event.getMyInfo();
        String reasonStr = null;
        switch (reason) {
            case user_password_change:
                reasonStr = "密码在服务器端被修改，请重新登录！";
                // Only a password change blanks the saved password, so the next login has to be
                // typed again.
                PrefsUtils.saveValue(context,"password","");
                break;
            case user_logout:
                reasonStr = "帐号在另一台设备登录，请重新登录！";
                break;
            case user_deleted:
                reasonStr = "用户已被删除，请重新登录！";
                break;
        }
        showKickDialog(reasonStr);
    }

    /**
     * The dialog is attached to whichever activity is on top and cannot be cancelled, so the
     * button is its only way out. On confirm, the top activity is finished and LoginActivity
     * starts with NEW_TASK and CLEAR_TASK, which empties the task so Back cannot return to the old
     * screens.
     */
    private void showKickDialog(String msg) {
        new AlertDialog.Builder(ActivityStack.getInstance().getTopActivity()).setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityStack.getInstance().getTopActivity().finish();
                Intent intent = new Intent(ActivityStack.getInstance().getTopActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }).setCancelable(false).create().show();
    }

    public Message createSingleTextMessage(String username, String text) {
        // Single-chat overloads without an appKey fill in the fixed key. Group variants take no
        // key at all.
        return createSingleTextMessage(username, "YOUR_JMESSAGE_APP_KEY", text);
    }

    public Message createSingleTextMessage(String username, String appKey, String text) {
        return JMessageClient.createSingleTextMessage(username, appKey, text);
    }

    public Message createGroupTextMessage(long groupId, String text) {
        return JMessageClient.createGroupTextMessage(groupId, text);
    }

    public Message createSingleImageMessage(String username, File file) throws FileNotFoundException {
        return createSingleImageMessage(username, "YOUR_JMESSAGE_APP_KEY", file);
    }

    public Message createSingleImageMessage(String username, String appKey, File image) throws FileNotFoundException {
        return JMessageClient.createSingleImageMessage(username, appKey, image);
    }

    public Message createGroupImageMessage(long groupId, File image) throws FileNotFoundException {
        return JMessageClient.createGroupImageMessage(groupId, image);
    }

    public Message createSingleVoiceMessage(String username, File voice, int duration) throws FileNotFoundException {
        return createSingleVoiceMessage(username, "YOUR_JMESSAGE_APP_KEY", voice, duration);
    }

    public Message createSingleVoiceMessage(String username, String appKey, File voice, int duration) throws FileNotFoundException {
        return JMessageClient.createSingleVoiceMessage(username, appKey, voice, duration);
    }

    public Message createGroupVoiceMessage(long groupId, File voice, int duration) throws FileNotFoundException {
        return JMessageClient.createGroupVoiceMessage(groupId, voice, duration);
    }

    /**
     * The SDK may reject the file for size, throwing JMFileSizeExceedException, or throw
     * FileNotFoundException if the file is absent. fileName is the name sent with the message.
     */
    public Message createSingleFileMessage(String username, File file, String fileName) throws JMFileSizeExceedException, FileNotFoundException {
        return createSingleFileMessage(username, "YOUR_JMESSAGE_APP_KEY", file, fileName);
    }

    public Message createSingleFileMessage(String username, String appKey, File file, String fileName) throws JMFileSizeExceedException, FileNotFoundException {
        return JMessageClient.createSingleFileMessage(username, appKey, file, fileName);
    }

    public Message createGroupFileMessage(long groupId, File file, String fileName) throws JMFileSizeExceedException, FileNotFoundException {
        return JMessageClient.createGroupFileMessage(groupId, file, fileName);
    }

    /**
     * Unlike the other single-chat factories, no app key is passed. The username is used as given,
     * and ChatUtils has already prefixed it.
     */
    public Message createSingleCustomMessage(String username, Map<String, String> values) {
        return JMessageClient.createSingleCustomMessage(username, values);
    }

    public Message createGroupCustomMessage(long groupId, Map<String, String> values) {
        return JMessageClient.createGroupCustomMessage(groupId, values);
    }

    /**
     * Fire and forget: no callback is attached here, so the outcome must be read from the message
     * or from SDK events.
     */
    public void sendMessage(Message msg) {
        JMessageClient.sendMessage(msg);
    }

    public List<Conversation> getConversationList() {
        return JMessageClient.getConversationList();
    }

    public Conversation getSingleConversation(String username) {
        return JMessageClient.getSingleConversation(username);
    }

    public Conversation getGroupConversation(long groupId) {
        return JMessageClient.getGroupConversation(groupId);
    }

    public boolean deleteSingleConversation(String username) {
        return JMessageClient.deleteSingleConversation(username);
    }

    public boolean deleteGroupConversation(long groupId) {
        return JMessageClient.deleteGroupConversation(groupId);
    }

    public void enterSingleConversation(String username) {
        // Local state is recorded before the SDK call, so isCurrentConversation reflects the new
        // chat at once.
        conversationType = 1;
        chatTarget = username;
        JMessageClient.enterSingleConversation(username);
    }

    public void enterGroupConversation(long groupID) {
        conversationType = 2;
        currentGroupId = groupID;
        LogUtils.logError("curChatGroupId:"+currentGroupId);
        JMessageClient.enterGroupConversation(groupID);
    }

    public void exitConversation() {
        // chatTarget becomes "" rather than null, and the group id goes back to 0.
        conversationType = 0;
        chatTarget =  "";
        currentGroupId = 0;
        JMessageClient.exitConversation();
    }

    public boolean isSingleConversation() {
        return conversationType == 1;
    }

    /**
     * At most one check can pass, because conversationType holds a single value. For a group,
     * username is compared with the decimal id text, so group 1024 matches "1024". With no open
     * chat the result is false.
     */
    public boolean isCurrentConversation(String username){
        boolean cur = false;
        if (isSingleConversation()&&getChatTarget().equals(username)){
            cur = true;
        }

        if (isGroupConversation()&&username.equals(""+getCurrentGroupId()) ){
            cur = true;
        }
        return cur;
    }

    public boolean isGroupConversation() {
        return conversationType == 2;
    }

    public long getCurrentGroupId() {
        return currentGroupId;
    }

    public String getChatTarget() {
        return chatTarget;
    }

    /**
     * The group operations pass straight through to the SDK, and their results arrive only through
     * the supplied callback.
     */
    public void createGroup(String groupName, String desc, CreateGroupCallback callback) {
        JMessageClient.createGroup(groupName, desc, callback);
    }

    public void getGroupInfo(long groupId, GetGroupInfoCallback callback) {
        JMessageClient.getGroupInfo(groupId, callback);
    }

    public void updateGroupName(long groupId, String groupName, BasicCallback callback) {
        JMessageClient.updateGroupName(groupId, groupName, callback);
    }

    public void addGroupMembers(long groupId, List<String> usernames, BasicCallback callback) {
        JMessageClient.addGroupMembers(groupId, usernames, callback);
    }

    public void removeGroupMembers(long groupId, List<String> usernames, BasicCallback callback) {
        JMessageClient.removeGroupMembers(groupId, usernames, callback);
    }

    public void exitGroup(long groupId, BasicCallback callback) {
        JMessageClient.exitGroup(groupId, callback);
    }

    public void getGroupMembers(long groupId, GetGroupMembersCallback callback) {
        JMessageClient.getGroupMembers(groupId, callback);
    }


}
