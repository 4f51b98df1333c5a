/*
 * Pairs a boolean status with a text; the constructor takes the status first, even though text is
 * declared first.
 */
package com.bramebex.gridsplus.receiver;

public class StatusTextEvent {
    private String text;
    private boolean status;

    public StatusTextEvent(boolean status, String text) {
        this.text = text;
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }
}
