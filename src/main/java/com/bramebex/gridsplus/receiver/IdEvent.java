/*
 * Carries one long id that is set only through the constructor.
 */
package com.bramebex.gridsplus.receiver;

public class IdEvent {
    private long id;

    public IdEvent(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
