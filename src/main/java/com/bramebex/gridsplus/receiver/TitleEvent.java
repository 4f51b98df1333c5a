/*
 * Carries one title string that is set only through the constructor.
 */
package com.bramebex.gridsplus.receiver;

public class TitleEvent {
    private String title;

    public TitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
