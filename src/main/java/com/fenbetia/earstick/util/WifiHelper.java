/*
 * Wraps the system WifiManager in a lazily built, process-wide helper that switches Wi-Fi on and
 * joins a network by SSID. It keeps only the application context, so the static instance holds no
 * Activity. connectWifi reuses a matching saved configuration, so repeated calls add no duplicate
 * entries.
 */
package com.fenbetia.earstick.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

public class WifiHelper {
    private static WifiHelper sInstance;
    private final Context mContext;

    private WifiHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller creates the instance; later calls return it and ignore their context.
     */
    public static WifiHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiHelper(context);
        }
        return sInstance;
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        getWifiManager(mContext).setWifiEnabled(true);
    }

    /**
     * Enables the saved network whose SSID is the quoted ssid; when none is saved, adds a WPA
     * network with that password and enables it.
     */
    public void connectWifi(Context context, String ssid, String password) {
        WifiManager wifiManager = getWifiManager(context);
        // Saved configurations hold SSIDs in double quotes, so Cam is compared as "Cam".
        String quotedSsid = "\"" + ssid + "\"";
        for (WifiConfiguration conf : wifiManager.getConfiguredNetworks()) {
            if (quotedSsid.equals(conf.SSID)) {
                wifiManager.enableNetwork(conf.networkId, true);
                return;
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quotedSsid;
        // A quoted key marks an ASCII passphrase rather than a raw hex key.
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // addNetwork returns the new id, and enableNetwork with true disables the other networks
        // so the phone moves to this one.
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
    }
}
