/*
 * Adjusts an activity's status bar: paints it a colour, makes it see-through, or reads its height
 * from the system dimension resource. Each change applies only on the API level that supports it
 * and does nothing below it.
 */
package com.bramebex.gridsplus.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Paints the status bar in the given colour (Lollipop and later).
     */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor shows only while the draw-backgrounds flag is on and the
            // translucent flag is off, so setColor also undoes setTranslucentStatus.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Lets the content draw under a see-through status bar (KitKat and later).
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name; when it is not found the id is 0 and the
        // height reported is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
