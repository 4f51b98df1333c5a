// Stand-in for the IM SDK's JMessageClient: the client of the one account logged in in this
// process, talking to the in-process ImServer. Callbacks run on the main thread; events reach the
// registered receivers by reflection, onEvent(X) on an event thread, onEventMainThread(X) on the
// main thread.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.exceptions.JMFileSizeExceedException;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

/**
 * Keeps the session in static fields that Conversation, GroupInfo and UserInfo read back through
 * myName(), and turns every call into a direct ImServer call, with nothing sent over a network as
 * in the SDK. Results, even those known at once, reach callbacks by a post to the main looper, so
 * a call made on the main thread never sees its callback run before it returns.
 */
public class JMessageClient {
    private static final String TAG = "JMessageClient";
    private static final ImServer server = ImServer.get();
    private static final Set<Object> receivers = new LinkedHashSet<>();
    private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "im-events");
        thread.setDaemon(true);
        return thread;
    });
    private static Context context;
    private static volatile String me;
    /** "single:user" / "group:id" of the open conversation, or null */
    private static volatile String entered;

    /**
     * Only stores the context, while the SDK's init also starts its push and IM connection.
     */
    public static void init(Context context) {
        JMessageClient.context = context;
    }

    // ---- stand-in internals

    /** The logged-in user name, or null. */
    public static String myName() {
        return me;
    }

    static boolean isEntered(ConversationType type, String targetId) {
        return (type + ":" + targetId).equals(entered);
    }

    static void reset() {
        logout();
        synchronized (receivers) {
            receivers.clear();
        }
    }

    /** Runs a callback on the main thread. */
    public static void callback(final BasicCallback callback, final int code, final String message) {
        if (callback != null) {
            onMain(() -> callback.gotResult(code, message));
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Hands an event to every receiver; returns the deliveries running off the main thread. */
    static List<Future<?>> post(final Object event) {
        Object[] targets;
        synchronized (receivers) {
            targets = receivers.toArray();
        }
        List<Future<?>> deliveries = new ArrayList<>();
        for (final Object receiver : targets) {
            final Method background = handler(receiver, "onEvent", event);
            if (background != null) {
                deliveries.add(events.submit(() -> invoke(background, receiver, event)));
            }
            final Method main = handler(receiver, "onEventMainThread", event);
            if (main != null) {
                onMain(() -> invoke(main, receiver, event));
            }
        }
        return deliveries;
    }

    private static Method handler(Object receiver, String name, Object event) {
        try {
            return receiver.getClass().getMethod(name, event.getClass());
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static void invoke(Method method, Object receiver, Object event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, method.getName() + "(" + event.getClass().getSimpleName() + ") failed", e.getCause());
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- account

    /** Any password is accepted; a user name without an account is refused with 898003. */
    public static void login(String userName, String password, BasicCallback callback) {
        if (!server.hasAccount(userName)) {
            callback(callback, 898003, "user not exist");
            return;
        }
        server.register(userName);
        me = userName;
        entered = null;
        callback(callback, 0, "Success");
    }

    public static void logout() {
        me = null;
        entered = null;
    }

    public static void registerEventReceiver(Object receiver) {
        synchronized (receivers) {
            receivers.add(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    public static UserInfo getMyInfo() {
        String user = me;
        return user == null ? null : server.userInfo(user, user);
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        if (me == null) {
            callback(callback, ImServer.ERROR, "user not logged in");
            return;
        }
        if (field == UserInfo.Field.nickname) {
            server.setNickname(me, info.getNickname());
        }
        callback(callback, 0, "Success");
    }

    /**
     * Always reports code 0 and ignores appKey, while the SDK answers with an error code for a
     * user it can't find.
     */
    public static void getUserInfo(String userName, String appKey, final GetUserInfoCallback callback) {
        final UserInfo info = server.userInfo(me, userName);
        onMain(() -> callback.gotResult(0, "Success", info));
    }

    // ---- messages (null when logged out)

    private static Message outgoing(ConversationType type, String target, ContentType contentType, MessageContent content) {
        String user = me;
        if (user == null) {
            return null;
        }
        return new Message(type, target, server.userInfo(user, user), MessageDirect.send, MessageStatus.send_going,
                contentType, content, System.currentTimeMillis());
    }

    private static String existing(File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        return file.getAbsolutePath();
    }

    /**
     * appKey is ignored here and in the other single-message calls, so a user of another app can't
     * be targeted as in the SDK.
     */
    public static Message createSingleTextMessage(String userName, String appKey, String text) {
        return outgoing(ConversationType.single, userName, ContentType.text, new TextContent(text));
    }

    public static Message createGroupTextMessage(long groupId, String text) {
        return outgoing(ConversationType.group, "" + groupId, ContentType.text, new TextContent(text));
    }

    public static Message createSingleImageMessage(String userName, String appKey, File image) throws FileNotFoundException {
        return outgoing(ConversationType.single, userName, ContentType.image, new ImageContent(existing(image)));
    }

    public static Message createGroupImageMessage(long groupId, File image) throws FileNotFoundException {
        return outgoing(ConversationType.group, "" + groupId, ContentType.image, new ImageContent(existing(image)));
    }

    /**
     * duration is dropped and a plain MessageContent is built, where the SDK makes a VoiceContent
     * that carries the duration.
     */
    public static Message createSingleVoiceMessage(String userName, String appKey, File voice, int duration) throws FileNotFoundException {
        return outgoing(ConversationType.single, userName, ContentType.voice, new MessageContent(existing(voice)));
    }

    public static Message createGroupVoiceMessage(long groupId, File voice, int duration) throws FileNotFoundException {
        return outgoing(ConversationType.group, "" + groupId, ContentType.voice, new MessageContent(existing(voice)));
    }

    /**
     * fileName is ignored and JMFileSizeExceedException is never thrown, while the SDK throws it
     * for a file over its size limit.
     */
    public static Message createSingleFileMessage(String userName, String appKey, File file, String fileName)
            throws JMFileSizeExceedException, FileNotFoundException {
        return outgoing(ConversationType.single, userName, ContentType.file, new MessageContent(existing(file)));
    }

    public static Message createGroupFileMessage(long groupId, File file, String fileName)
            throws JMFileSizeExceedException, FileNotFoundException {
        return outgoing(ConversationType.group, "" + groupId, ContentType.file, new MessageContent(existing(file)));
    }

    public static Message createSingleCustomMessage(String userName, Map<String, String> values) {
        return outgoing(ConversationType.single, userName, ContentType.custom, new CustomContent(values));
    }

    public static Message createGroupCustomMessage(long groupId, Map<String, String> values) {
        return outgoing(ConversationType.group, "" + groupId, ContentType.custom, new CustomContent(values));
    }

    /** The message goes to the server at once; its status and completion callback follow on the main thread. */
    public static void sendMessage(final Message message) {
        final boolean sent = me != null && message.getFromUser().getUserName().equals(me) && server.deliver(message) != null;
        onMain(() -> {
            message.setStatus(sent ? MessageStatus.send_success : MessageStatus.send_fail);
            if (message.getOnSendCompleteCallback() != null) {
                message.getOnSendCompleteCallback().gotResult(sent ? 0 : ImServer.ERROR, sent ? "Success" : "send failed");
            }
        });
    }

    // ---- conversations

    public static List<Conversation> getConversationList() {
        return server.conversations(me);
    }

    public static Conversation getSingleConversation(String userName) {
        return server.conversation(me, ConversationType.single, userName, false);
    }

    public static Conversation getGroupConversation(long groupId) {
        return server.conversation(me, ConversationType.group, "" + groupId, false);
    }

    public static boolean deleteSingleConversation(String userName) {
        return server.deleteConversation(me, ConversationType.single, userName);
    }

    public static boolean deleteGroupConversation(long groupId) {
        return server.deleteConversation(me, ConversationType.group, "" + groupId);
    }

    public static void enterSingleConversation(String userName) {
        enter(ConversationType.single, userName);
    }

    public static void enterGroupConversation(long groupId) {
        enter(ConversationType.group, "" + groupId);
    }

    private static void enter(ConversationType type, String targetId) {
        entered = type + ":" + targetId;
        Conversation conversation = server.conversation(me, type, targetId, false);
        if (conversation != null) {
            conversation.setUnReadMessageCnt(0);
        }
    }

    public static void exitConversation() {
        entered = null;
    }

    // ---- groups

    public static void createGroup(String name, String desc, final CreateGroupCallback callback) {
        final String user = me;
        final long id = user == null ? 0 : server.createGroup(user, name);
        onMain(() -> callback.gotResult(user == null ? ImServer.ERROR : 0, user == null ? "user not logged in" : "Success", id));
    }

    public static void getGroupInfo(long groupId, final GetGroupInfoCallback callback) {
        final GroupInfo info = server.groupInfo(me, groupId);
        onMain(() -> callback.gotResult(info == null ? ImServer.ERROR : 0, info == null ? "group not exist" : "Success", info));
    }

    public static void updateGroupName(long groupId, String name, BasicCallback callback) {
        result(callback, server.renameGroup(groupId, name));
    }

    public static void addGroupMembers(long groupId, List<String> userNames, BasicCallback callback) {
        result(callback, server.addMembers(groupId, userNames));
    }

    public static void removeGroupMembers(long groupId, List<String> userNames, BasicCallback callback) {
        result(callback, server.removeMembers(groupId, userNames));
    }

    public static void exitGroup(long groupId, BasicCallback callback) {
        result(callback, me != null && server.exitGroup(groupId, me));
    }

    /** The list is never null: empty, with an error code, for an unknown group. */
    public static void getGroupMembers(long groupId, final GetGroupMembersCallback callback) {
        final boolean known = server.hasGroup(groupId);
        final List<UserInfo> members = server.members(groupId);
        onMain(() -> callback.gotResult(known ? 0 : ImServer.ERROR, known ? "Success" : "group not exist", members));
    }

    private static void result(BasicCallback callback, boolean ok) {
        callback(callback, ok ? 0 : ImServer.ERROR, ok ? "Success" : "failed");
    }
}
