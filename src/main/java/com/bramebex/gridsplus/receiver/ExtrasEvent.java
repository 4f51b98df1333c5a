/*
 * Wraps an Android Bundle of extras; PushMsgReceiver posts one holding the whole bundle of a
 * received notification.
 */
package com.bramebex.gridsplus.receiver;

import android.os.Bundle;

public class ExtrasEvent {
    private Bundle extras;

    public ExtrasEvent(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
