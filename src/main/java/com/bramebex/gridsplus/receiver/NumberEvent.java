/*
 * Carries one int number that is set only through the constructor.
 */
package com.bramebex.gridsplus.receiver;

public class NumberEvent {
    private int number;

    public NumberEvent(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
