/*
 * Maps each push category to a fixed integer code from 1 through 5. Storing getType rather than
 * ordinal keeps stored codes stable if the constants are reordered.
 */
package com.bramebex.gridsplus.bean;

/**
 * 推送消息类型; getType() is the number stored in PUSH_MESSAGE.TYPE and passed as the "type" extra
 * (0 means none).
 */
public enum PushMessageType {
    APPROVAL(1), NOTICE(2), CHECK(3), NEWS(4), TIP(5);

    private final int type;

    PushMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
