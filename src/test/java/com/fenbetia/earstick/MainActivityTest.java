/*
 * Tests MainActivity's resume popup under Robolectric, in both Wi-Fi states. Each test builds the
 * screen with setup(), then uses resume() to pause and resume it, idle the looper so the posted
 * showPopup runs, and fetch the newest popup window. Each case is run twice on the same activity,
 * showing that every resume brings a fresh popup and that each button closes it.
 */
package com.fenbetia.earstick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbetia.earstick.interfaces.MyContants;
import com.fenbetia.earstick.util.Sp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Resumes the screen and returns the popup that it shows once its window is up. */
    private PopupWindow resume(ActivityController<MainActivity> controller) {
        controller.pause().resume();
        // The popup is posted from onResume, so it exists only after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void offWifiOffersTheWifiSettings() {
        // No connection info is set up, so the network id stays -1 and the screen takes the
        // off-Wi-Fi branch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PopupWindow popup = resume(controller);
        popup.getContentView().findViewById(R.id.go_to_wifi).performClick();
        assertFalse(popup.isShowing());
        // go_to_wifi opens the system Wi-Fi settings page.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());

        popup = resume(controller);
        // This button is the cancel path: it closes the popup and starts nothing.
        popup.getContentView().findViewById(R.id.wifi_dialog_delete).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void onWifiSavesTheSsidAndAsksForTheEar() {
        // Any network id other than -1 counts as connected. The shadow's SSID is set without
        // quotes, and the saved value must match it exactly.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cam");
        shadowOf(info).setNetworkId(3);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView earText = controller.get().findViewById(R.id.ear_text);
        PopupWindow popup = resume(controller);
        assertEquals("Cam", Sp.getString(MyContants.WIFI));
        // welcome_wifi_1 picks the left ear and welcome_wifi_2 the right, as the label checks
        // show.
        popup.getContentView().findViewById(R.id.welcome_wifi_1).performClick();
        assertFalse(popup.isShowing());
        assertEquals(app.getString(R.string.ear_left), earText.getText().toString());

        popup = resume(controller);
        popup.getContentView().findViewById(R.id.welcome_wifi_2).performClick();
        assertFalse(popup.isShowing());
        assertEquals(app.getString(R.string.ear_right), earText.getText().toString());
    }
}
