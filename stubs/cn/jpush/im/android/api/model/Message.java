// Stand-in for the IM SDK's Message: one account's copy of a message (the sender's copy is
// direct=send, each recipient's copy direct=receive).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

/**
 * In this stub messages are built through a public constructor that takes every field; the IM SDK
 * instead hands out messages from its own create-message calls.
 */
public class Message {
    private final ConversationType targetType;
    private final String targetId;
    private final UserInfo fromUser;
    private final MessageDirect direct;
    private volatile MessageStatus status;
    private final ContentType contentType;
    private final MessageContent content;
    private final long createTime;
    private BasicCallback onSendComplete;

    /** targetId: the recipient's user name for a single message, the decimal group id for a group one. */
    public Message(ConversationType targetType, String targetId, UserInfo fromUser, MessageDirect direct,
                   MessageStatus status, ContentType contentType, MessageContent content, long createTime) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.fromUser = fromUser;
        this.direct = direct;
        this.status = status;
        this.contentType = contentType;
        this.content = content;
        this.createTime = createTime;
    }

    public ConversationType getTargetType() {
        return targetType;
    }

    public String getTargetID() {
        return targetId;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.onSendComplete = callback;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return onSendComplete;
    }

    @Override
    public String toString() {
        return "Message{" + contentType + ", from=" + fromUser.getUserName() + ", target=" + targetId
                + ", " + status + ", content=" + content + "}";
    }
}
