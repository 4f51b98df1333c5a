/*
 * Carries one int count that cannot change after construction, since there is no setter.
 */
package com.bramebex.gridsplus.receiver;

public class CountEvent {
    private int count;

    public CountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
