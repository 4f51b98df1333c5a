/*
 * Wraps the JPush IM Message passed to the constructor, keeping that reference with no way to
 * replace it later.
 */
package com.bramebex.gridsplus.receiver;

import cn.jpush.im.android.api.model.Message;

public class MessageReceivedEvent {
    private Message message;

    public MessageReceivedEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
