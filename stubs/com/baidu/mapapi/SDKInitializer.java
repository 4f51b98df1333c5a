// Stands for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer: the one-time set-up call; the
// stand-in map code needs no set-up, so it only keeps the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
