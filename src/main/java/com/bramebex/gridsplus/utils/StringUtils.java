/*
 * Small helpers: empty and blank tests, a double-tap guard, zero padding, the app's version name,
 * and the app's folders on external storage. The double-tap guard keeps the time of the last call
 * in one static field shared by every caller, so taps on two different buttons within 500 ms also
 * count as a double tap.
 */
package com.bramebex.gridsplus.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StringUtils {

    private static long lastClickTime;

    /**
     * Only null and "" are empty here; isBlank also treats text of white space alone, such as "
     * ", as empty.
     */
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * True when called again within 500 ms of the previous call, so a double tap acts once.
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        lastClickTime = now;
        // A negative interval, as when the clock moves back, counts as a new click and not a
        // double one.
        return interval >= 0 && interval < 500;
    }

    /**
     * Two digits at least: 5 gives "05", 12 gives "12".
     */
    public static String padZero(int n) {
        // Negative numbers are never padded: -5 gives "-5".
        return n < 10 && n >= 0 ? "0" + n : String.valueOf(n);
    }

    /**
     * versionName of this app, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // Directories on external storage; each path ends with "/" so callers append file names.

    public static String getAppDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/GridsPlus/";
    }

    /**
     * Unlike the image, cache and download folders, this folder is not created here.
     */
    public static String getDataDirPath() {
        return getAppDirPath() + "data/";
    }

    public static String getImageDir() {
        return dir(getAppDirPath() + "image/");
    }

    /**
     * The same folder as getImageDir.
     */
    public static String getSaveDir() {
        return getImageDir();
    }

    public static String getCacheDir() {
        return dir(getAppDirPath() + "cache/");
    }

    /**
     * The same folder as getCacheDir.
     */
    public static String getCachePath() {
        return getCacheDir();
    }

    public static String getDownloadPath() {
        return dir(getAppDirPath() + "download/");
    }

    /**
     * mkdirs also creates missing parents; its result is not checked, so the path comes back even
     * when the folder could not be made.
     */
    private static String dir(String path) {
        new File(path).mkdirs();
        return path;
    }
}
