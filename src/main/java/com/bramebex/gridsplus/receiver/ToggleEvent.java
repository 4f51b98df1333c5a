/*
 * Carries one boolean toggle value that is set only through the constructor.
 */
package com.bramebex.gridsplus.receiver;

public class ToggleEvent {
    private boolean toggle;

    public ToggleEvent(boolean toggle) {
        this.toggle = toggle;
    }

    public boolean getToggle() {
        return toggle;
    }
}
