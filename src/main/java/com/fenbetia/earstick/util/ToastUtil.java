/*
 * Shows a short toast through the application context, so callers need no Activity at hand.
 */
package com.fenbetia.earstick.util;

import android.widget.Toast;

import com.fenbetia.earstick.ui.MainApplication;

public class ToastUtil {
    public static void showToastShort(String text) {
        Toast.makeText(MainApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
