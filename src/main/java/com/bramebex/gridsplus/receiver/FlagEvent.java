/*
 * Carries one boolean flag that is set only through the constructor.
 */
package com.bramebex.gridsplus.receiver;

public class FlagEvent {
    private boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
