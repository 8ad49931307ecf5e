/*
 * Runs a Wi-Fi check each time the screen resumes and answers it with one of two centred popups
 * over the root view. With no connection it offers a jump to the system Wi-Fi settings. With a
 * connection it first records the current SSID through Sp, then lets the user pick a side, and the
 * pick only rewrites the ear label. Because the check is tied to onResume, returning from the
 * Wi-Fi settings runs it again and shows the other popup if the phone has joined a network.
 */
package com.fenbetia.earstick;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenbetia.earstick.base.BaseActivity;
import com.fenbetia.earstick.interfaces.MyContants;
import com.fenbetia.earstick.util.Sp;
import com.fenbetia.earstick.widget.PopupMenu2;
import com.fenbetia.earstick.widget.PopupMenuEarSelect;

/**
 * The main screen of the ear camera. On resume, off Wi-Fi it offers the Wi-Fi settings (PopupMenu2);
 * on a Wi-Fi network it saves that network's SSID under MyContants.WIFI, so that FlashActivity can
 * rejoin it on the next start, and asks for the ear (PopupMenuEarSelect).
 */
public class MainActivity extends BaseActivity {
    private View mRoot;
    private TextView mEarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mRoot = findViewById(R.id.main_root);
        mEarText = findViewById(R.id.ear_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A popup needs the window to be up: post runs after it is attached.
        mRoot.post(new Runnable() {
            @Override
            public void run() {
                showPopup();
            }
        });
    }

    private void showPopup() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // getNetworkId() is -1 while the phone is on no network, so that and a null info both
        // count as off Wi-Fi. The early return keeps this branch from ever saving an SSID.
        if (info == null || info.getNetworkId() == -1) {
            PopupMenu2 popupMenu = new PopupMenu2(this);
            popupMenu.setOnPopItemClickListener(new PopupMenu2.OnPopItemClickListener() {
                @Override
                public void cancel() {
                }

                @Override
                public void go_to_wifi() {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            // The popup is centred over the root with no offset. cancel() adds nothing, so closing
            // it leaves the screen unchanged until the next resume.
            popupMenu.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
            return;
        }
        // getSSID() returns a named network wrapped in double quotes, so "Cam" with its quotes is
        // stored as Cam. WifiHelper.connectWifi adds the quotes back when it matches saved
        // networks.
        Sp.putString(MyContants.WIFI, info.getSSID().replace("\"", ""));
        PopupMenuEarSelect popupMenu = new PopupMenuEarSelect(this);
        // The chosen side only changes the label and nothing here stores it, so every resume asks
        // again.
        popupMenu.setOnPopItemClickListener(new PopupMenuEarSelect.OnPopItemClickListener() {
            @Override
            public void left() {
                mEarText.setText(R.string.ear_left);
            }

            @Override
            public void right() {
                mEarText.setText(R.string.ear_right);
            }
        });
        popupMenu.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
    }
}
