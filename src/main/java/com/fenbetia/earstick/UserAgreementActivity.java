/*
 * Loads whatever URL the launching intent carries in its protocol_url extra into the WebView;
 * FlashActivity's agreement links pass a bundled asset page for the user's language.
 */
package com.fenbetia.earstick;

import android.os.Bundle;
import android.webkit.WebView;

import com.fenbetia.earstick.base.BaseActivity;

/**
 * Shows the agreement page whose URL comes in the "protocol_url" extra.
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra("protocol_url"));
    }
}
