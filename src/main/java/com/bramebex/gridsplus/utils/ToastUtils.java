/*
 * Shows a Toast; both shorthand methods use the short duration, so showSimpleToast and
 * showQuickToast behave the same.
 */
package com.bramebex.gridsplus.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showSimpleToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showQuickToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }
}
