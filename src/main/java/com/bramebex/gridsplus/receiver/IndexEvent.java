/*
 * Carries one int index that is set only through the constructor.
 */
package com.bramebex.gridsplus.receiver;

public class IndexEvent {
    private int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
