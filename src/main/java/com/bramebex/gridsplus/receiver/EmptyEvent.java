/*
 * Carries no data at all; only the type of the object tells a receiver what happened.
 */
package com.bramebex.gridsplus.receiver;

public class EmptyEvent {
    public EmptyEvent() {

    }
}
