/*
 * Reads Intent extras: a string that is null when absent, or a long that falls back to the
 * caller's default.
 */
package com.bramebex.gridsplus.utils;

import android.content.Intent;

public class IntentUtils {

    public static String getStringExtraOrNull(Intent intent, String name) {
        return intent.getStringExtra(name);
    }

    public static long getLongExtraOrDefault(Intent intent, String name, long defaultValue) {
        return intent.getLongExtra(name, defaultValue);
    }
}
