/*
 * Wraps one Apply object for passing around as a single event; there is no setter, so the
 * reference stays as given.
 */
package com.bramebex.gridsplus.receiver;

import com.bramebex.gridsplus.bean.Apply;

public class ApplyEvent {
    private Apply apply;

    public ApplyEvent(Apply apply) {
        this.apply = apply;
    }

    public Apply getApply() {
        return apply;
    }
}
