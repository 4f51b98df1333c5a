/*
 * Carries one text string that is set only through the constructor.
 */
package com.bramebex.gridsplus.receiver;

public class TextEvent {
    private String text;

    public TextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
