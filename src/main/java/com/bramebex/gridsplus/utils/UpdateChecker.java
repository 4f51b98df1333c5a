/*
 * Runs the version check asynchronously through OkHttpUtils and reports in two ways: a TextEvent
 * on the default EventBus for any subscriber, and an optional callback with a result code. A
 * network failure or a bad reply reaches only the callback, with code 1 or 2, and posts no event.
 * compareVersion decides whether the server's version is newer than the installed one read through
 * StringUtils.getVersionName.
 */
package com.bramebex.gridsplus.utils;

import android.app.Activity;

import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.receiver.TextEvent;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Asks the office server for the newest app version (GET app/version, reply
 * {code, message, result: {versionName}}) and compares it with the installed one. Posts a
 * TextEvent carrying the newer version name, or "" when this one is current.
 */
public class UpdateChecker {

    /** The check could not reach the server. */
    public static final int RESULT_NETWORK_ERROR = 1;
    /** The server answered with an error or an unreadable reply. */
    public static final int RESULT_SERVER_ERROR = 2;

    public interface UpdateCallback {
        /**
         * @param resultCode 0 when the check succeeded
         */
        void onUpdateResult(int resultCode, boolean hasReceivedNewVersion);
    }

    public static void checkUpdate(final Activity activity, final UpdateCallback callback) {
        // Read before the request starts; an unreadable version gives "", which counts as 0 in
        // every part, so any server version with a number above 0 counts as newer.
        final String currentVersion = StringUtils.getVersionName(activity);
        OkHttpUtils
                .get()
                .url(ApiUrl.buildUrl("app/version"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("checkUpdate onError:" + e);
                        if (callback != null) {
                            callback.onUpdateResult(RESULT_NETWORK_ERROR, false);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        String newVersion;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The code must read as exactly "0"; any other value throws, so the
                            // catch below reports a server error and logs the server's message.
                            if (!"0".equals(jsonObject.getString("code"))) {
                                throw new Exception(jsonObject.optString("message"));
                            }
                            newVersion = jsonObject.getJSONObject("result").getString("versionName");
                        } catch (Exception e) {
                            LogUtils.logError("checkUpdate:" + e);
                            if (callback != null) {
                                callback.onUpdateResult(RESULT_SERVER_ERROR, false);
                            }
                            // Returning here keeps a failed reply from reaching the comparison and
                            // the event.
                            return;
                        }
                        // Only a strictly higher version counts; an equal or older one posts "",
                        // so subscribers see no update.
                        boolean newer = compareVersion(newVersion, currentVersion) > 0;
                        EventBus.getDefault().post(new TextEvent(newer ? newVersion : ""));
                        if (callback != null) {
                            // 0 means the check itself succeeded, whether or not a newer version
                            // was found.
                            callback.onUpdateResult(0, newer);
                        }
                    }
                });
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a part that is not a
     * number counts as 0.
     */
    static int compareVersion(String a, String b) {
        // split takes a regex, so the dot is escaped; "1.2.3" gives three parts.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // The shorter version is padded with zeros, so "1.2" equals "1.2.0"; "1.10" against "1.9"
        // turns positive at the second part, 10 over 9.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Integer.compare(part(pa, i), part(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // trim lets " 3" count as 3; a part such as "3-beta" fails to parse and counts as 0.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
