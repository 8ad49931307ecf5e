/*
 * Runs the launch screen: it gates entry on a stored user-agreement flag, asks for storage
 * permissions, and then opens MainActivity after a delay. onCreate shows either the agreement
 * checkbox or a welcome image, wires clickable agreement and privacy links, calls
 * checkPermissions, and loads FFmpeg off the main thread. checkPermissions either asks the system
 * for storage access, whose answer arrives in onRequestPermissionsResult, or calls enter, which
 * rechecks the agreement flag before posting a delayed start of MainActivity on the shared
 * handler. On the first resume it also tries to reconnect to a Wi-Fi network whose name was saved
 * earlier. The NotifyDialog fields are built lazily; each dismiss helper hides its dialog and
 * clears the field, so the next show builds a new one.
 */
package com.fenbetia.earstick;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenbetia.earstick.base.BaseActivity;
import com.fenbetia.earstick.interfaces.MyContants;
import com.fenbetia.earstick.ui.MainApplication;
import com.fenbetia.earstick.ui.dialog.NotifyDialog;
import com.fenbetia.earstick.util.Dbug;
import com.fenbetia.earstick.util.LogUtils;
import com.fenbetia.earstick.util.PreferencesHelper;
import com.fenbetia.earstick.util.Sp;
import com.fenbetia.earstick.util.StorageHelper;
import com.fenbetia.earstick.util.ToastUtil;
import com.fenbetia.earstick.util.WifiHelper;

import java.util.List;
import java.util.Locale;

import org.bytedeco.javacv.FFmpegFrameRecorder;

public class FlashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the main thread in field initialisation, so posted runnables run on the UI
     * thread; onDestroy clears every pending callback so MainActivity is not started after this
     * screen is gone.
     */
    private Handler handler = new Handler();
    /**
     * Delay in milliseconds used by toMainActivity for the automatic path; the start button uses a
     * shorter 100 ms delay instead.
     */
    private long mDelay = 2000;
    /**
     * Cleared on the first onResume so the Wi-Fi reconnect attempt runs only once per instance,
     * not on every return to the foreground.
     */
    private boolean first = true;
    private List<ScanResult> mWifiList;
    private NotifyDialog notifyDialog;
    private NotifyDialog notifyGpsDialog;
    private NotifyDialog requestPermissionDialog;
    private NotifyDialog moveDirTipsDialog;
    private NotifyDialog movingDialog;
    private NotifyDialog moveFailedDialog;
    private Button mStartButton;

    private final AgreementCheckedChangeListener onCheckedChangeListener = new AgreementCheckedChangeListener();

    String TAG = "FlashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        // StorageHelper is initialised here only if no earlier screen did it; onDestroy later
        // calls destroy on the same singleton.
        if (!StorageHelper.isInit()) {
            StorageHelper.init(this.getApplicationContext());
        }
        LinearLayout agreementLayout = findViewById(R.id.agreement_layout);
        ImageView welcomeView = findViewById(R.id.welcome_view);
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(mApplication);
        // The agreement flag is written by AgreementCheckedChangeListener, so a returning user who
        // agreed sees the welcome image instead of the checkbox.
        boolean hasAgreed = prefs.getBoolean("has_agreed_with_agreement", false);
        if (hasAgreed) {
            agreementLayout.setVisibility(View.GONE);
            welcomeView.setVisibility(View.VISIBLE);
        } else {
            agreementLayout.setVisibility(View.VISIBLE);
            welcomeView.setVisibility(View.GONE);
        }
        TextView userAgreementText = findViewById(R.id.user_agreement_text);
        CheckBox agreementCheckbox = findViewById(R.id.agreement_checkbox);
        agreementCheckbox.setOnCheckedChangeListener(onCheckedChangeListener);
        setSpannableText(userAgreementText);

        mStartButton = findViewById(R.id.start_button);
        // The button starts disabled and only the checkbox listener enables it; a user who already
        // agreed is moved on by checkPermissions below without pressing it.
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);
        // For a user who already agreed and already granted storage access, this reaches enter and
        // schedules MainActivity after mDelay with no further input.
        checkPermissions();

        View view = findViewById(R.id.relativ);
        // Posting to the view defers the work until after the layout is attached, and the inner
        // thread keeps the FFmpeg native library load off the UI thread; a failed load is only
        // logged and does not block entry.
        view.post(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            FFmpegFrameRecorder.tryLoad();
                        } catch (Exception e) {
                            LogUtils.e(TAG, "FFmpeg load failed: " + e);
                        }
                    }
                }.start();

            }
        });
    }

    /**
     * Each toggle both enables or disables the start button and persists the choice, so unchecking
     * the box also revokes the stored agreement that enter checks.
     */
    private class AgreementCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            mStartButton.setEnabled(checked);
            PreferencesHelper.putBooleanValue(mApplication, "has_agreed_with_agreement", checked);
            if (checked) {
                mStartButton.setBackground(getResources().getDrawable(R.drawable.bg_orange_gradient));
            }else {
                mStartButton.setBackground(getResources().getDrawable(R.drawable.bg_gray_gradient));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a language change made in system settings while the app was in
        // the background is picked up before the agreement links are opened.
        getLanguage();
        if (first) {
            first = false;
            //扫描连接wifi
            scanWifiInfo();
        }
    }

    /**
     * Stores only the language part of the locale, e.g. a Simplified Chinese locale yields "zh";
     * on Android N and later the first entry of the user's preferred list is used.
     */
    private void getLanguage(){
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        MainApplication.getApplication().mLanguage = locale.getLanguage();
        LogUtils.e("wzg locale.getLanguage()= " + MainApplication.getApplication().mLanguage);
    }

    /**
     * Maps the stored language code to a bundled HTML asset; a language outside the nine listed,
     * such as "it", leaves the returned url as an empty string.
     */
    private String getUserAgreementUrl() {
        String url = "";
        String lang = MainApplication.getApplication().mLanguage;
        switch (lang) {
            case "en":
                url = "file:///android_asset/shiyongxieyi_en.html";
                break;
            case "zh":
                url = "file:///android_asset/shiyongxieyi_zh.html";
                break;
            case "es":
                url = "file:///android_asset/shiyongxieyi_es.html";
                break;
            case "fr":
                url = "file:///android_asset/shiyongxieyi_fr.html";
                break;
            case "ja":
                url = "file:///android_asset/shiyongxieyi_ja.html";
                break;
            case "ko":
                url = "file:///android_asset/shiyongxieyi_ko.html";
                break;
            case "ru":
                url = "file:///android_asset/shiyongxieyi_ru.html";
                break;
            case "de":
                url = "file:///android_asset/shiyongxieyi_de.html";
                break;
            case "pt":
                url = "file:///android_asset/shiyongxieyi_pt.html";
                break;
        }
        return url;
    }

    /**
     * Same language mapping as getUserAgreementUrl, but for the privacy-policy pages.
     */
    private String getPrivacyPolicyUrl() {
        String url = "";
        String lang = MainApplication.getApplication().mLanguage;
        switch (lang) {
            case "en":
                url = "file:///android_asset/yinsizhengce_en.html";
                break;
            case "zh":
                url = "file:///android_asset/yinsizhengce_zh.html";
                break;
            case "es":
                url = "file:///android_asset/yinsizhengce_es.html";
                break;
            case "fr":
                url = "file:///android_asset/yinsizhengce_fr.html";
                break;
            case "ja":
                url = "file:///android_asset/yinsizhengce_ja.html";
                break;
            case "ko":
                url = "file:///android_asset/yinsizhengce_ko.html";
                break;
            case "ru":
                url = "file:///android_asset/yinsizhengce_ru.html";
                break;
            case "de":
                url = "file:///android_asset/yinsizhengce_de.html";
                break;
            case "pt":
                url = "file:///android_asset/yinsizhengce_pt.html";
                break;
        }
        return url;
    }

    private void setSpannableText(TextView textView) {
        String user_agreement = getString(R.string.user_agreement);
        String privacy_policy = getString(R.string.privacy_policy);
        String agreement_text = getString(R.string.agree_with) + " " + user_agreement + ", " + privacy_policy;
        String[] clickText = {user_agreement, privacy_policy};

        // indexOf takes the first match, so these positions assume neither link text already
        // appears inside the agree_with prefix; in the example Terms starts at 8 and Privacy at
        // 15.
        int userStartPos = agreement_text.indexOf(clickText[0]);
        int privacyStartPos = agreement_text.indexOf(clickText[1]);

        SpannableStringBuilder ssb = new SpannableStringBuilder(agreement_text);
        // 用户协议
        ClickableSpan csUserAgreement = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(FlashActivity.this, UserAgreementActivity.class);
                String url = getUserAgreementUrl();
                LogUtils.e("wzg syxy= " + url);
                it.putExtra("protocol_url", url);
                startActivity(it);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(android.R.color.holo_blue_light));
                ds.setUnderlineText(true);
            }
        };
        // Covers "Terms" as 8 to 13 in the example; the exclusive-exclusive flag keeps text later
        // inserted at either edge outside the link.
        ssb.setSpan(csUserAgreement, userStartPos, userStartPos + clickText[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 隐私政策
        ClickableSpan csPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(FlashActivity.this, UserAgreementActivity.class);
                it.putExtra("protocol_url", getPrivacyPolicyUrl());
                startActivity(it);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(android.R.color.holo_blue_light));
                ds.setUnderlineText(true);
            }
        };
        // In the example this covers 15 to 22, the final seven characters of the sentence.
        ssb.setSpan(csPrivacy, privacyStartPos, privacyStartPos + clickText[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ssb);
        // Without LinkMovementMethod the TextView would draw the spans but never pass taps to
        // their onClick handlers.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void toMainActivity() {
        enter(mDelay);
    }

    /**
     * Rechecks the stored agreement flag because this is reached both from the button and from
     * automatic permission paths; without agreement it logs and does nothing.
     */
    private void enter(long time) {
        boolean hasAgreed = PreferencesHelper.getSharedPreferences(mApplication).getBoolean("has_agreed_with_agreement", false);
        if (!hasAgreed) {
            Dbug.e(this.getClass().getSimpleName(), "You are not allowed to enter without agree with the user agreement");
            return;
        }
        // Both branches end in enterHome with the same delay; on Marshmallow and later the call
        // goes through checkStorageValue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStorageValue(time);
        } else {
            enterHome(time);
        }
    }

    private void checkStorageValue(long time) {
        enterHome(time);
    }

    /**
     * Posts on the shared handler rather than starting at once, so the delay passed in (2000, 1000
     * or 100 ms) sets how long the launch screen stays visible; finish removes this screen from
     * the back stack.
     */
    private void enterHome(long time) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(FlashActivity.this, MainActivity.class));
                finish();
            }
        }, time);
    }

    /**
     * When storage write access is missing the request is sent with code 111 and control returns
     * through onRequestPermissionsResult; otherwise the flow continues straight to toMainActivity.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                }

            } else {
                toMainActivity();
            }
        } else {
            toMainActivity();
        }
    }

    private boolean checkPermissionGranted(String permission) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 显示定位服务提示框
     */
    private void showNotifyGPSDialog() {
        // Built only once per show cycle; the exit button closes this screen, while confirm opens
        // the system location settings with request code 4356, handled in onActivityResult.
        if (notifyGpsDialog == null) {
            notifyGpsDialog = new NotifyDialog.Builder(this).setTitle(R.string.dialog_tips).setMessage(R.string.open_gpg_tip).setNegativeButton(R.string.dialog_exit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissNotifyGpsDialog();
                    finish();
                }
            }).setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissNotifyGpsDialog();
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 4356);
                }
            }).create();
        }
        if (!notifyGpsDialog.isShowing()) {
            notifyGpsDialog.show(getSupportFragmentManager(), "notify_gps_dialog");
        }
    }

    private void dismissNotifyGpsDialog() {
        if (notifyGpsDialog != null) {
            if (notifyGpsDialog.isShowing()) {
                notifyGpsDialog.dismiss();
            }
            // Clearing the field means the next showNotifyGPSDialog call builds a new dialog
            // rather than reusing a dismissed one.
            notifyGpsDialog = null;
        }
    }

    /**
     * 显示打开WiFi提示框
     */
    private void showWifiEnableDialog() {
        // Both buttons close the dialog and re-run checkPermissions; only the yes button first
        // asks mWifiHelper to switch Wi-Fi on.
        if (notifyDialog == null) {
            notifyDialog = new NotifyDialog.Builder(this).setTitle(R.string.dialog_tips).setMessage(R.string.open_wifi).setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissNotifyDialog();
                    checkPermissions();
                }
            }).setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissNotifyDialog();
                    mWifiHelper.openWifi();
                    checkPermissions();
                }
            }).create();
        }
        if (!notifyDialog.isShowing()) {
            notifyDialog.show(getSupportFragmentManager(), "openWifi");
        }
    }

    private void dismissNotifyDialog() {
        if (notifyDialog != null) {
            if (notifyDialog.isShowing()) {
                notifyDialog.dismiss();
            }
            notifyDialog = null;
        }
    }

    /**
     * An empty permission name returns early; request codes 110 to 115 each pick a matching
     * explanation, and any other code leaves the message empty.
     */
    private void showRequestPermissionDialog(String permission, int requestCode) {
        if (TextUtils.isEmpty(permission)) {
            return;
        }
        String requestPermissionTip = "";
        switch (requestCode) {
            case 110:
                requestPermissionTip = getString(R.string.request_location_permission);
                break;
            case 111:
                requestPermissionTip = getString(R.string.request_sdcard_permission);
                break;
            case 112:
                requestPermissionTip = getString(R.string.request_write_setting_permission);
                break;
            case 113:
                requestPermissionTip = getString(R.string.request_camera_permission);
                break;
            case 114:
                requestPermissionTip = getString(R.string.request_microphone_permission);
                break;
            case 115:
                requestPermissionTip = getString(R.string.request_phone_state_permission);
                break;

        }
        // The dialog is reused across calls, so updateMessage below is what refreshes the text
        // when a different request code arrives; the builder's message is set only on first
        // creation.
        if (requestPermissionDialog == null) {
            requestPermissionDialog = new NotifyDialog.Builder(this).setTitle(R.string.dialog_tips).setMessage(requestPermissionTip).setNegativeButton(R.string.dialog_exit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissionDialog = null;
                    finish();
                }
            }).setPositiveButton(R.string.grant, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the field before re-running checkPermissions lets a later denial
                    // build a fresh dialog; checkPermissions then asks the system again.
                    requestPermissionDialog = null;
                    checkPermissions();
                }
            }).create();
        }
        // isFinishing prevents showing a dialog fragment on a screen that is already closing, e.g.
        // after the exit button path.
        if (!requestPermissionDialog.isShowing() && !isFinishing()) {
            requestPermissionDialog.updateMessage(requestPermissionTip);
            requestPermissionDialog.show(getSupportFragmentManager(), "request_permission_dialog");
        }
    }

    private void dismissRequestPermissionDialog() {
        if (requestPermissionDialog != null) {
            if (requestPermissionDialog.isShowing()) {
                requestPermissionDialog.dismiss();
            }
            requestPermissionDialog = null;
        }
    }

    private void showMoveDirTipsDialog() {

    }

    private void dismissMoveDirTipsDialog() {
        if (moveDirTipsDialog != null) {
            if (moveDirTipsDialog.isShowing()) {
                moveDirTipsDialog.dismiss();
            }
            moveDirTipsDialog = null;
        }
    }

    private void showMovingDialog() {

    }

    private void dismissMovingDialog() {
        if (movingDialog != null) {
            if (movingDialog.isShowing()) {
                movingDialog.dismiss();
            }
            movingDialog = null;
        }
    }

    private void showMoveFailedDialog(String moveFailedTip) {

    }

    private void dismissMoveFailedDialog() {
        if (moveFailedDialog != null) {
            if (moveFailedDialog.isShowing()) {
                moveFailedDialog.dismiss();
            }
            moveFailedDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the StorageHelper singleton initialised in onCreate, then removes every
        // queued runnable (a null token matches all) so a pending MainActivity start cannot fire.
        StorageHelper.getInstance().destroy();
        handler.removeCallbacksAndMessages(null);
        dismissNotifyDialog();
        dismissNotifyGpsDialog();
        dismissRequestPermissionDialog();
        dismissMoveDirTipsDialog();
        dismissMovingDialog();
        dismissMoveFailedDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4356 comes from the location settings screen; the result code is ignored
        // and entry continues either way.
        if (requestCode == 4356) {
            toMainActivity();
            return;
        } else if (requestCode == 112) {//权限设置界面返回结果判断，从权限管理页面直接返回
            // Settings.System.canWrite only exists from Marshmallow, hence the version check; if
            // write-settings access is still missing the explanation dialog is shown again with
            // code 112.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(getApplicationContext())) {
                checkPermissions();
            } else {
                showRequestPermissionDialog(Manifest.permission.WRITE_SETTINGS, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is decided and the
        // method returns before the loop.
        if (grantResults.length == 0)
            return;
        boolean isGranted = true;
        // Only the first denied permission with a non-empty name is handled, because every branch
        // for it ends in break; e.g. code 111 with results granted for write and denied for read
        // stops at the read entry.
        for (int i = 0; i < grantResults.length; i++) {
            int result = grantResults[i];
            Dbug.w(tag, "requestCode : " + requestCode + " ,result = " + result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                String permission = null;
                if (i < permissions.length) {
                    permission = permissions[i];
                }
                if (!TextUtils.isEmpty(permission)) {
                    Dbug.w(tag, "permission : " + permission);
                    isGranted = false;
                    // A false rationale after a denial means the system will no longer show its
                    // own prompt, so the code either proceeds or gives up instead of asking again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                            // A permanently denied fine location still lets the user in after one
                            // second; enterHome is called directly, without the agreement check in
                            // enter.
                            enterHome(1000);
                            break;
                        } else {
                            //该权限不再提示只能去设置页面开启
                            ToastUtil.showToastShort(getString(R.string.request_sdcard_permission));
                            finish();
                            break;
                        }
                    }
                    showRequestPermissionDialog(permission, requestCode);
                    break;
                }

            }
        }
        // When every entry was granted, checkPermissions runs again, now sees write access and
        // moves on to toMainActivity.
        if (isGranted) {
            checkPermissions();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onClick(View view) {
        if (mStartButton == view) {
            // Uses a 100 ms delay so pressing start feels immediate, in contrast with the 2000 ms
            // automatic path.
            enter(100);
        }
    }

    private void scanWifiInfo() {
        WifiManager mWifiManager = (WifiManager) MainApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null) {
            LogUtils.e(TAG, "mWifiManager==null");
            return;
        }
        // With Wi-Fi off this simply returns; no prompt to enable it is shown from here.
        if (!mWifiManager.isWifiEnabled()) {
            return;
        }
        // startScan runs asynchronously, so getScanResults returns whatever results the system
        // last holds; an exception while reading them is treated as no results.
        mWifiManager.startScan();
        try {
            mWifiList = mWifiManager.getScanResults();
        } catch (Exception e) {
            mWifiList = null;
        }
        String ssid;
        // Scan results only decide whether an attempt is made; the network connected to is the
        // SSID saved under MyContants.WIFI, and an empty saved value stops the attempt.
        if (null != mWifiList && mWifiList.size() > 0) {
            // 只处理第一个扫描结果，连接保存过的设备WiFi
            for (ScanResult scanResult : mWifiList) {
                ssid = Sp.getString(MyContants.WIFI);
                LogUtils.e(TAG, scanResult.SSID + "===ssid  return==" + ssid);
                if (TextUtils.isEmpty(ssid)) {
                    LogUtils.e(TAG, "return  return");
                    return;
                }
                // Delegates the actual connection to the WifiHelper singleton using the saved name
                // and a fixed passphrase, then returns after this single attempt.
                WifiHelper.getInstance(MainApplication.getApplication()).connectWifi(MainApplication.getApplication(), ssid, "12345678");
                return;
            }
        }
    }

    public void connectWifi(String SSID, String Password, String Type) {
        // Configured networks store SSIDs wrapped in double quotes, so MyCam becomes "MyCam" here
        // to match conf.SSID in the loop below.
        SSID = "\"" + SSID + "\"";
        Password = "\"" + Password + "\"";
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = SSID;
        // The security type string must be OPEN, WEP or WPA to set key material; any other value
        // skips the switch, and a null type would throw.
        switch (Type) {
            case "OPEN":
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case "WEP":
                wifiConfig.wepKeys[0] = Password;
                wifiConfig.wepTxKeyIndex = 0;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
            case "WPA":
                wifiConfig.preSharedKey = Password;
                break;
        }
        WifiManager mWifiManager = (WifiManager) MainApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> wifiConfiguration = mWifiManager.getConfiguredNetworks();

        LogUtils.e(TAG, "list=" + wifiConfiguration.size());
        // Stops at the first saved network whose quoted SSID matches; enableNetwork with true also
        // disables the other saved networks so the device joins this one.
        for (WifiConfiguration conf : wifiConfiguration) {
            if (conf.SSID != null && conf.SSID.equals(SSID)) {
                LogUtils.e(TAG, "重新连接的wifi=" + SSID);
                mWifiManager.enableNetwork(conf.networkId, true);
                break;
            }
        }
    }
}
