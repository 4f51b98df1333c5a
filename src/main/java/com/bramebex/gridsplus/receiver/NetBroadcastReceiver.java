/*
 * Re-checks connectivity on every broadcast it receives, stores the result in a static
 * application-wide flag, and posts a ConnectionEvent with the same value on the default EventBus.
 */
package com.bramebex.gridsplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class NetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logError("receive data action:" + intent.getAction());

        boolean connected = NetworkUtils.isConnected(context);
        // The static flag is written before the event is posted, so a subscriber that reads
        // InitApplication.networkConnected sees the value the event carries.
        InitApplication.networkConnected = connected;

        EventBus.getDefault().post(new ConnectionEvent(connected));
    }
}
