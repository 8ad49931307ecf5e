/*
 * Gives each screen, in onCreate and before its own setup, the running application, a log tag
 * equal to its simple class name (such as MainActivity) and the one shared WifiHelper. Subclasses
 * get these only by calling super.onCreate first.
 */
package com.fenbetia.earstick.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fenbetia.earstick.ui.MainApplication;
import com.fenbetia.earstick.util.WifiHelper;

/**
 * Base of the app's screens: gives them the application, a log tag and the Wi-Fi helper.
 */
public class BaseActivity extends FragmentActivity {
    protected MainApplication mApplication;
    protected String tag;
    protected WifiHelper mWifiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MainApplication.getApplication();
        tag = getClass().getSimpleName();
        mWifiHelper = WifiHelper.getInstance(mApplication);
    }
}
