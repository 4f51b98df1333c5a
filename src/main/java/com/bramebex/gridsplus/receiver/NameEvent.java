/*
 * Carries one name string that is set only through the constructor.
 */
package com.bramebex.gridsplus.receiver;

public class NameEvent {
    private String name;

    public NameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
