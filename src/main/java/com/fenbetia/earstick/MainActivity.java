package com.fenbetia.earstick;

import android.os.Bundle;

import com.fenbetia.earstick.base.BaseActivity;

/**
 * The main screen of the ear camera.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
