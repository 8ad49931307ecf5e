/*
 * Opens the app's single private preferences file, earstick, which Sp and the boolean flags
 * written here both use. apply() updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.fenbetia.earstick.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    private static final String PREFERENCES_NAME = "earstick";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
