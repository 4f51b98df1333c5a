// Stand-in for the IM SDK's MessageDirect: whether a message was sent or received by this account.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
