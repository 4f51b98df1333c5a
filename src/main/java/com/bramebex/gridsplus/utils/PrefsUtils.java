/*
 * Reads and writes values by key in one private SharedPreferences file named by FILE_NAME.
 */
package com.bramebex.gridsplus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file. Callers store String and Boolean values; getValue returns the stored
 * value in the type of the default.
 */
public class PrefsUtils {

    private static final String FILE_NAME = "gridsplus";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Booleans keep their type; anything else is stored as its toString text, so an Integer 5
        // comes back as "5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes in the background without waiting for the disk.
        editor.apply();
    }

    public static Object getValue(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return prefs(context).getBoolean(key, (Boolean) defaultValue);
        }
        // Any non-Boolean default, null included, selects the string read, so the default must be
        // a String or null for the cast to pass.
        return prefs(context).getString(key, (String) defaultValue);
    }
}
