/*
 * Names the preference keys that screens share through Sp.
 */
package com.fenbetia.earstick.interfaces;

public interface MyContants {
    /**
     * Preference key of the SSID of the camera's Wi-Fi network that the phone was last on.
     */
    String WIFI = "wifi";
}
