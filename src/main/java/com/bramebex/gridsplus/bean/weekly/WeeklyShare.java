/*
 * Holds one shareable colleague's display text, with a getter only.
 */
package com.bramebex.gridsplus.bean.weekly;

/**
 * A colleague a weekly report can be shared with (queryShareEmployeeData).
 */
public class WeeklyShare {

    private String text;

    public String getText() {
        return text;
    }
}
