/*
 * Wraps one JPush IM Message reference, kept exactly as passed in, with no setter to replace it.
 */
package com.bramebex.gridsplus.receiver;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent2 {
    private Message message;

    public MessageEvent2(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
