/*
 * Reads and writes strings in that same file through the application from MainApplication. Callers
 * need no Context, but the calls work only once the application's onCreate has run. An unset key
 * reads as the default given here.
 */
package com.fenbetia.earstick.util;

import com.fenbetia.earstick.ui.MainApplication;

/**
 * Strings in the app's preferences (those of PreferencesHelper).
 */
public class Sp {
    public static String getString(String key) {
        return PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getString(key, "");
    }

    public static void putString(String key, String value) {
        PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).edit().putString(key, value).apply();
    }
}
