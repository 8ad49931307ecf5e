/*
 * Publishes the running application through a static field set in onCreate, so code with no
 * Context, such as Sp and ToastUtil, can reach it. Before onCreate runs, getApplication() returns
 * null.
 */
package com.fenbetia.earstick.ui;

import android.app.Application;

public class MainApplication extends Application {
    private static MainApplication sApplication;
    /**
     * The user's language code ("en", "zh", ...), set by FlashActivity on every resume.
     */
    public String mLanguage;

    public static MainApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }
}
