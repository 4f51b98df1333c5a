/*
 * Pairs a long id with a text string; the constructor takes the id first and then the text,
 * although the fields are declared in the other order.
 */
package com.bramebex.gridsplus.receiver;

public class IdTextEvent {
    private String text;
    private long id;

    public IdTextEvent(long id, String text) {
        this.id = id;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
