/*
 * Holds one int sequence value that is set through its constructor.
 */
package com.bramebex.gridsplus.receiver;

public class SequenceEvent {
    private int sequence;

    public SequenceEvent(int sequence) {
        this.sequence = sequence;
    }

}
