// Stand-in for the IM SDK's Conversation: one account's single or group conversation, kept by
// ImServer.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;

public class Conversation {
    private final String owner;
    private final ConversationType type;
    private final String targetId;
    /**
     * Kept in memory only, so history ends with the process, while the SDK keeps it in a local
     * database.
     */
    private final List<Message> messages = new ArrayList<>();
    private int unread;

    public Conversation(String owner, ConversationType type, String targetId) {
        this.owner = owner;
        this.type = type;
        this.targetId = targetId;
    }

    /** Creates (or returns) the logged-in account's conversation with a user; null when logged out. */
    public static Conversation createSingleConversation(String userName) {
        return ImServer.get().conversation(JMessageClient.myName(), ConversationType.single, userName, true);
    }

    public static Conversation createGroupConversation(long groupId) {
        return ImServer.get().conversation(JMessageClient.myName(), ConversationType.group, "" + groupId, true);
    }

    public ConversationType getType() {
        return type;
    }

    /** The peer's user name, or the decimal group id. */
    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return ImServer.get().titleOf(type, targetId);
    }

    /** A fresh copy, oldest first. */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnReadMsgCnt() {
        return unread;
    }

    public synchronized boolean setUnReadMessageCnt(int count) {
        unread = count;
        return true;
    }

    public synchronized void addMessage(Message message, boolean unreadToo) {
        messages.add(message);
        if (unreadToo) {
            unread++;
        }
    }

    @Override
    public String toString() {
        return "Conversation{" + type + ", " + targetId + ", owner=" + owner + ", unread=" + getUnReadMsgCnt()
                + ", latest=" + getLatestMessage() + "}";
    }
}
