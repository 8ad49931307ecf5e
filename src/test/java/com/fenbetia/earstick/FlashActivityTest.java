/*
 * Exercises FlashActivity, the launcher screen, under Robolectric. It covers the agreement
 * checkbox and links, the timed hand-over to MainActivity, the answers to the storage and location
 * permission requests, and the Wi-Fi reconnect to the SSID saved in preferences. Each test builds
 * a fresh activity from the launcher intent after setting up state (agreement flag, granted
 * permissions, saved networks, scan results), because FlashActivity reads that state during create
 * and resume. Time moves only when a test idles the paused main looper, so delays are checked to
 * the millisecond. Robolectric gives every test a fresh application, preferences and Wi-Fi shadow.
 */
package com.fenbetia.earstick;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenbetia.earstick.interfaces.MyContants;
import com.fenbetia.earstick.ui.MainApplication;
import com.fenbetia.earstick.ui.dialog.NotifyDialog;
import com.fenbetia.earstick.util.PreferencesHelper;
import com.fenbetia.earstick.util.Sp;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.bytedeco.javacpp.Loader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {
    /**
     * The preference key FlashActivity keeps the agreement under. Tests write it directly to skip
     * the checkbox, and the checkbox test reads it back.
     */
    private static final String AGREED = "has_agreed_with_agreement";
    /**
     * The two permissions FlashActivity is expected to request together, in this order, with
     * request code 111.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Uptime at the end of create(), the reference point for idleSinceCreate.
     */
    private long createdTime;

    /**
     * Builds the activity from the same launcher intent Android would use and runs it to visible.
     * createdTime is taken between create() and start(), because the automatic launch is timed
     * from creation.
     */
    private ActivityController<FlashActivity> controller() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<FlashActivity> controller = Robolectric.buildActivity(FlashActivity.class, intent).create();
        createdTime = SystemClock.uptimeMillis();
        return controller.start().postCreate(null).resume().visible();
    }

    private FlashActivity start() {
        return controller().get();
    }

    private void agree() {
        PreferencesHelper.putBooleanValue(app, AGREED, true);
    }

    /**
     * In paused-looper mode, idleFor moves the clock and runs every message due within it. So
     * idle(99) followed by idle(1) lands exactly on a 100 ms delay.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until millis after onCreate. */
    private void idleSinceCreate(long millis) {
        // Subtracts the time already used by start and resume. For example, created at 1000 with
        // the clock now at 1010, idleSinceCreate(2000) idles 1990 ms and lands on 3000.
        idle(createdTime + millis - SystemClock.uptimeMillis());
    }

    /** The next activity started, past the permission requests. */
    private static Intent opened(Activity activity) {
        Intent next;
        // Permission requests are recorded as started activities with the REQUEST_PERMISSIONS
        // action, so they are skipped. null means nothing else was started.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    private static void assertOpened(Activity activity, Class<?> target) {
        assertEquals(target.getName(), opened(activity).getComponent().getClassName());
    }

    /**
     * Calls the ClickableSpan directly, as a tap on the link text would. Index 0 is the user
     * agreement and 1 the privacy policy, in span order, as firstStartShowsTheAgreement checks.
     */
    private static Intent clickLink(FlashActivity activity, int index) {
        TextView text = activity.findViewById(R.id.user_agreement_text);
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[index].onClick(text);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers a saved network with its SSID quoted the way Android stores it, and returns the
     * new network id.
     */
    private int addNetwork(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        return wifi.addNetwork(config);
    }

    /**
     * Sets up both things a reconnect needs: the bare SSID saved under MyContants.WIFI, and a WPA2
     * scan result carrying the same SSID.
     */
    private void saveAndScan(String ssid) {
        Sp.putString(MyContants.WIFI, ssid);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412)));
    }

    /**
     * With no agreement flag stored, the agreement block shows, the welcome view is gone and start
     * is disabled. The sentence reads agree_with, then the agreement title, a comma, then the
     * policy title, and each link covers exactly its own title.
     */
    @Test
    public void firstStartShowsTheAgreement() {
        FlashActivity activity = start();
        // Confirms the manifest installs MainApplication, which Sp and ToastUtil depend on.
        assertEquals(MainApplication.class, activity.getApplication().getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agreement_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_view).getVisibility());
        assertFalse(activity.findViewById(R.id.start_button).isEnabled());
        String userAgreement = activity.getString(R.string.user_agreement);
        String privacyPolicy = activity.getString(R.string.privacy_policy);
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.user_agreement_text)).getText();
        assertEquals(activity.getString(R.string.agree_with) + " " + userAgreement + ", " + privacyPolicy, text.toString());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals(userAgreement, text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals(privacyPolicy, text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
    }

    /**
     * Ticking stores true and enables start with the orange background. Unticking stores false
     * rather than removing the key, which is why the last check reads false despite its default of
     * true.
     */
    @Test
    public void checkboxTogglesStartAndStoresTheAgreement() {
        FlashActivity activity = start();
        CheckBox checkbox = activity.findViewById(R.id.agreement_checkbox);
        Button startButton = activity.findViewById(R.id.start_button);
        checkbox.performClick();
        assertTrue(startButton.isEnabled());
        assertEquals(R.drawable.bg_orange_gradient, shadowOf(startButton.getBackground()).getCreatedFromResId());
        assertTrue(PreferencesHelper.getSharedPreferences(app).getBoolean(AGREED, false));
        checkbox.performClick();
        assertFalse(startButton.isEnabled());
        assertEquals(R.drawable.bg_gray_gradient, shadowOf(startButton.getBackground()).getCreatedFromResId());
        assertFalse(PreferencesHelper.getSharedPreferences(app).getBoolean(AGREED, true));
    }

    /**
     * The first click tests the whole round trip: the link starts UserAgreementActivity, and its
     * WebView loads the URL taken from the extra.
     */
    @Test
    public void linksOpenTheAgreementPagesOfTheLanguage() throws Exception {
        ActivityController<FlashActivity> controller = controller();
        FlashActivity activity = controller.get();
        Intent link = clickLink(activity, 0);
        assertEquals(UserAgreementActivity.class.getName(), link.getComponent().getClassName());
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, link).setup().get();
        assertEquals("file:///android_asset/shiyongxieyi_en.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The language is read on resume, so each Locale change is followed by pause().resume().
        // The old default is restored in finally so later tests keep their locale.
        Locale defaultLocale = Locale.getDefault();
        try {
            for (String lang : new String[]{"en", "zh", "es", "fr", "ja", "ko", "ru", "de", "pt"}) {
                Locale.setDefault(new Locale(lang));
                controller.pause().resume();
                for (String[] doc : new String[][]{{"0", "shiyongxieyi_"}, {"1", "yinsizhengce_"}}) {
                    assertEquals("file:///android_asset/" + doc[1] + lang + ".html",
                            clickLink(activity, Integer.parseInt(doc[0])).getStringExtra("protocol_url"));
                    // Opening the asset proves the page is bundled: a missing file throws
                    // IOException and fails the test.
                    activity.getAssets().open(doc[1] + lang + ".html").close();
                }
            }
            // A language with no pages gets an empty protocol_url for both links, not the English
            // pages.
            Locale.setDefault(new Locale("it"));
            controller.pause().resume();
            assertEquals("", clickLink(activity, 0).getStringExtra("protocol_url"));
            assertEquals("", clickLink(activity, 1).getStringExtra("protocol_url"));
        } finally {
            Locale.setDefault(defaultLocale);
        }
    }

    /**
     * Once the box is ticked, start hands over after exactly 100 ms: nothing has opened at 99 ms,
     * MainActivity opens at 100 ms, and the flash screen finishes itself.
     */
    @Test
    public void startOpensMainAfter100msWithAgreement() {
        FlashActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.agreement_checkbox)).performClick();
        activity.findViewById(R.id.start_button).performClick();
        idle(99);
        assertNull(opened(activity));
        idle(1);
        assertOpened(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    /**
     * Calls onClick directly because the disabled button would ignore performClick. Even on that
     * direct path, an unticked agreement must block the launch, checked over 3000 ms.
     */
    @Test
    public void startOpensNothingOnceTheAgreementIsUnticked() {
        FlashActivity activity = start();
        CheckBox checkbox = activity.findViewById(R.id.agreement_checkbox);
        checkbox.performClick();
        checkbox.performClick();
        activity.onClick(activity.findViewById(R.id.start_button));
        idle(3000);
        assertNull(opened(activity));
        assertFalse(activity.isFinishing());
    }

    /**
     * A user who already agreed and granted storage sees the welcome view and enters on a 2000 ms
     * timer counted from onCreate, not from the end of resume.
     */
    @Test
    public void agreedAndGrantedEntersByItselfAfter2000ms() {
        agree();
        shadowOf(app).grantPermissions(STORAGE);
        FlashActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.agreement_layout).getVisibility());
        idleSinceCreate(1999);
        assertNull(opened(activity));
        idleSinceCreate(2000);
        assertOpened(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    /**
     * Destroying the screen within the delay must drop the pending launch; 3000 ms is past the
     * 2000 ms timer.
     */
    @Test
    public void leavingTheScreenCancelsThePendingLaunch() {
        agree();
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<FlashActivity> controller = controller();
        controller.pause().stop().destroy();
        idle(3000);
        assertNull(opened(controller.get()));
    }

    /**
     * With the agreement stored but no storage grant, the screen requests both permissions with
     * code 111 and waits, even for 3000 ms. A granted result then opens MainActivity within 2000
     * ms.
     */
    @Test
    public void missingStoragePermissionIsRequestedAndGrantingEnters() {
        agree();
        FlashActivity activity = start();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        idle(3000);
        assertNull(opened(activity));
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(111, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        idle(2000);
        assertOpened(activity, MainActivity.class);
    }

    /**
     * When a rationale is due, a denial shows a NotifyDialog with the sdcard message. Its positive
     * button closes the dialog and requests again with code 111; its negative button, after a
     * second denial, finishes the activity.
     */
    @Test
    public void denialWithRationaleExplainsThenAsksAgainOrExits() {
        FlashActivity activity = start();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        int[] denied = {PERMISSION_DENIED, PERMISSION_DENIED};
        activity.onRequestPermissionsResult(111, STORAGE, denied);
        // idle(0) runs the pending fragment transaction. Before it, findFragmentByTag would not
        // find the dialog.
        idle(0);
        NotifyDialog dialog = (NotifyDialog) activity.getSupportFragmentManager().findFragmentByTag("request_permission_dialog");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.request_sdcard_permission),
                ((TextView) dialog.getDialog().findViewById(R.id.dialog_message)).getText().toString());
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        dialog.getDialog().findViewById(R.id.dialog_positive).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        // A different request object means the permissions were requested again.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(111, STORAGE, denied);
        idle(0);
        dialog = (NotifyDialog) activity.getSupportFragmentManager().findFragmentByTag("request_permission_dialog");
        dialog.getDialog().findViewById(R.id.dialog_negative).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Without a rationale, a storage denial toasts the sdcard message and finishes the screen. A
     * location denial (code 110) is tolerated: MainActivity still opens, after exactly 1000 ms.
     */
    @Test
    public void denialForGoodFinishesExceptForLocation() {
        FlashActivity activity = start();
        activity.onRequestPermissionsResult(111, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.request_sdcard_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        FlashActivity located = start();
        located.onRequestPermissionsResult(110, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PERMISSION_DENIED});
        idle(999);
        assertNull(opened(located));
        idle(1);
        assertOpened(located, MainActivity.class);
    }

    /**
     * Empty arrays, which Android delivers when a permission request is interrupted, must cause no
     * new request, no finish and no launch.
     */
    @Test
    public void emptyPermissionResultDoesNothing() {
        agree();
        FlashActivity activity = start();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(111, new String[0], new int[0]);
        idle(3000);
        // The same object means no new request was recorded.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertNull(opened(activity));
        assertFalse(activity.isFinishing());
    }

    /**
     * 4356 is the request code this test sends back as the return from location settings. With the
     * agreement stored, that return opens MainActivity within 2000 ms.
     */
    @Test
    public void returnFromLocationSettingsEnters() {
        agree();
        FlashActivity activity = start();
        activity.onActivityResult(4356, Activity.RESULT_OK, null);
        idle(2000);
        assertOpened(activity, MainActivity.class);
    }

    /**
     * When the saved SSID is both configured and in the scan results, the first resume enables
     * that existing network with attemptConnect true and adds no second entry.
     */
    @Test
    public void firstResumeEnablesTheSavedNetwork() {
        int cam = addNetwork("Cam");
        saveAndScan("Cam");
        start();
        assertEquals(Pair.create(cam, true), shadowOf(wifi).getLastEnabledNetwork());
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    /**
     * An unknown SSID is added once with the default password 12345678 and enabled. After the test
     * removes it, another resume does not add it back, so the reconnect runs only on the first
     * resume.
     */
    @Test
    public void firstResumeOnlyAddsAnUnknownNetworkWithTheDefaultPassword() {
        saveAndScan("Cam");
        ActivityController<FlashActivity> controller = controller();
        WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"Cam\"", added.SSID);
        assertEquals("\"12345678\"", added.preSharedKey);
        assertTrue(shadowOf(wifi).isNetworkEnabled(added.networkId));
        wifi.removeNetwork(added.networkId);
        controller.pause().resume();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    /**
     * Each of three conditions stops the reconnect on its own: Wi-Fi disabled, no scan results,
     * and an empty saved SSID. Every start() builds a new activity, so each case gets its own
     * first resume.
     */
    @Test
    public void noReconnectWithWifiOffNoScanResultsOrNoSavedSsid() {
        saveAndScan("Cam");
        wifi.setWifiEnabled(false);
        start();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.emptyList());
        start();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        saveAndScan("");
        start();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void connectWifiEnablesOnlyTheSavedNetworkWithTheQuotedSsid() {
        addNetwork("A");
        int b = addNetwork("B");
        FlashActivity activity = start();
        // Matching is by the quoted SSID among saved networks: only B's id is enabled, not A's.
        activity.connectWifi("B", "secret", "WPA");
        assertEquals(Pair.create(b, true), shadowOf(wifi).getLastEnabledNetwork());
        // An SSID with no saved network enables nothing and adds nothing, so B stays the last
        // enabled network and the count stays at 2.
        activity.connectWifi("C", "secret", "WPA");
        assertEquals(Pair.create(b, true), shadowOf(wifi).getLastEnabledNetwork());
        assertEquals(2, wifi.getConfiguredNetworks().size());
    }

    /**
     * FFmpeg's avformat library is expected in JavaCPP's loaded list after the first layout. The
     * loop polls every 100 ms for up to a minute, and the failure message prints the list. The
     * loop only sleeps and never idles the main looper, so it can only see work that start()
     * already ran or that runs off the main thread.
     */
    @Test
    public void ffmpegIsLoadedAfterTheFirstLayout() throws InterruptedException {
        start();
        long deadline = System.currentTimeMillis() + 60_000;
        while (!Loader.getLoadedLibraries().toString().contains("avformat") && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(Loader.getLoadedLibraries().toString(), Loader.getLoadedLibraries().toString().contains("avformat"));
    }
}
