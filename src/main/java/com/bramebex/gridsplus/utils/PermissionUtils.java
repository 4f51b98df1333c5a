/*
 * Handles the runtime permission round trip for two fixed request codes, each tied to one
 * permission. requestPermission either reports a grant at once or opens the system dialog. The
 * activity must then pass its onRequestPermissionsResult arguments, with a callback, to the static
 * method of the same name, which turns the results into granted or denied. permissionFor maps a
 * code to its permission, and both entry points ignore any other code.
 */
package com.bramebex.gridsplus.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions by request code. Code 8 (the update check) needs external storage for the
 * downloaded package; code 9 (adding to the phone's contacts) needs WRITE_CONTACTS.
 */
public class PermissionUtils {

    public static final int CODE_WRITE_EXTERNAL_STORAGE = 8;
    public static final int CODE_WRITE_CONTACTS = 9;

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    /**
     * A null result marks a code this class does not handle.
     */
    private static String permissionFor(int requestCode) {
        switch (requestCode) {
            case CODE_WRITE_EXTERNAL_STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case CODE_WRITE_CONTACTS:
                return Manifest.permission.WRITE_CONTACTS;
            default:
                return null;
        }
    }

    /**
     * Calls back at once when the permission is already held, otherwise asks the user; the answer
     * comes through the activity's onRequestPermissionsResult into onRequestPermissionsResult here.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        String permission = permissionFor(requestCode);
        if (permission == null) {
            // An unknown code returns without any callback, so the caller is never told.
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted(requestCode);
        } else {
            // The request code goes along with the request, so the result can be matched back to
            // its permission.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionCallback callback) {
        // Results for codes not handled here are ignored and get no callback.
        if (permissionFor(requestCode) == null) {
            return;
        }
        // Empty results, which the platform sends when the request is interrupted, count as
        // denied; otherwise every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionGranted(requestCode);
        } else {
            callback.onPermissionDenied(requestCode);
        }
    }
}
