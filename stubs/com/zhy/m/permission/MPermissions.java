// Stands for MPermissions 1.0.x (com.zhy.m.permission.MPermissions): runtime permission requests
// whose results reach the activity's committed X$$PermissionProxy class (found by name).
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MPermissions {
    private static final String SUFFIX = "$$PermissionProxy";

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            findProxy(activity).grant(activity, requestCode);
            return;
        }
        PermissionProxy<Activity> proxy = findProxy(activity);
        // In this stub the rationale check runs inside requestPermissions and skips the system
        // request, whereas MPermissions leaves it to a separate
        // shouldShowRequestPermissionRationale call.
        if (proxy.needShowRationale(requestCode)) {
            for (String permission : denied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    proxy.rationale(activity, requestCode);
                    return;
                }
            }
        }
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // In this stub an empty result array counts as denied, whereas MPermissions treats it as
        // granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        PermissionProxy<Activity> proxy = findProxy(activity);
        if (granted) {
            proxy.grant(activity, requestCode);
        } else {
            proxy.denied(activity, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Activity> findProxy(Activity activity) {
        try {
            Class<?> clazz = Class.forName(activity.getClass().getName() + SUFFIX);
            return (PermissionProxy<Activity>) clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Unable to find " + activity.getClass().getName() + SUFFIX, e);
        }
    }
}
