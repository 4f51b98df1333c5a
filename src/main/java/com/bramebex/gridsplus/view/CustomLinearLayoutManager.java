/*
 * Only passes the context to LinearLayoutManager, so items lay out in its default vertical,
 * unreversed order.
 */
package com.bramebex.gridsplus.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout for the chat screens.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
