/*
 * Writes app messages to the Android log under one tag, only after setLogEnabled(true); until then
 * every call is dropped.
 */
package com.bramebex.gridsplus.utils;

import android.util.Log;

/**
 * App log, switched on by InitApplication from AppConfig.debugMode.
 */
public class LogUtils {

    private static final String TAG = "GridsPlus";

    private static boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void logError(String msg) {
        if (logEnabled) {
            // String.valueOf logs a null message as the text null.
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        if (logEnabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }
}
