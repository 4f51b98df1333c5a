/*
 * Handles JPush broadcasts by first logging the intent's extras in readable form and then choosing
 * one branch by action. Most branches only log. A received notification that carries extra data is
 * forwarded as an ExtrasEvent on the default EventBus, and an opened notification brings
 * MainActivity forward. describeBundle does the formatting and expands the JSON extra field into
 * one line per key.
 */
package com.bramebex.gridsplus.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.utils.LogUtils;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // describeBundle runs before the action is checked, so the extras are walked for every
        // intent this receiver gets.
        LogUtils.logError("[ScheduleReceiver] onReceive - " + intent.getAction() + ","
                + describeBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.logError("[ScheduleReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.logError("[ScheduleReceiver] 接收到推送下来的自定义消息: "
                    + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.logError("[ScheduleReceiver] 接收到推送下来的通知的ID: "
                    + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            // Posts the whole bundle rather than only the extra string, so subscribers can also
            // read the notification id; notifications without the extra key post nothing.
            if (bundle.containsKey(JPushInterface.EXTRA_EXTRA))
                EventBus.getDefault().post(new ExtrasEvent(bundle));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.logError("[ScheduleReceiver] 用户点击打开了通知");
            // Builds a launcher-style intent aimed explicitly at MainActivity in this package, so
            // tapping the notification opens the main screen.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity;
            // RESET_TASK_IF_NEEDED matches a launcher start, so an existing task is brought
            // forward.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(mainIntent);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtils.logError("[ScheduleReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Read from the intent itself with false as the default, so a missing extra is treated
            // as disconnected.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtils.logError("[ScheduleReceiver]" + intent.getAction() + " connected state change to "
                    + connected);
        } else {
            LogUtils.logError("[ScheduleReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Picks the getter by key, int for the notification id and boolean for the connection flag,
     * and reads every other key as a string.
     */
    private String describeBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra string is logged on its own and adds no line to the result.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    LogUtils.logError("This message has no Extra data");
                    continue;
                }

                // Each top-level JSON key becomes its own line; for example, {"a":1,"b":"x"} adds
                // value: [a - 1] and value: [b - x]. Text that fails to parse adds nothing, and
                // the loop moves on to the next key.
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {

                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
