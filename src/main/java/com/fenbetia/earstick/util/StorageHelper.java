/*
 * Keeps one instance holding the application context. init() builds it, always replacing any
 * earlier one, and destroy() drops both the context and the static reference. getInstance() is
 * therefore null before init() and after destroy(), and isInit() reports which state applies.
 */
package com.fenbetia.earstick.util;

import android.content.Context;

/**
 * App-wide holder set up once with the application context; destroy() lets it go.
 */
public class StorageHelper {
    private static StorageHelper sInstance;
    private Context mContext;

    private StorageHelper(Context context) {
        mContext = context;
    }

    public static boolean isInit() {
        return sInstance != null;
    }

    public static void init(Context context) {
        sInstance = new StorageHelper(context.getApplicationContext());
    }

    public static StorageHelper getInstance() {
        return sInstance;
    }

    public void destroy() {
        mContext = null;
        sInstance = null;
    }
}
