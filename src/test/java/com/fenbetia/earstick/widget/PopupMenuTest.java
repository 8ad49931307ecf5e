/*
 * Robolectric tests that check two popups, PopupMenu2 and PopupMenuEarSelect. Each picks its
 * images and prompt text by locale, does nothing when built with a null context, and shows,
 * dismisses and places its window next to a parent view. Every test shows popups against the
 * content view of a freshly set-up activity. laidOut then drains the main looper before the shown
 * window is inspected, and the position checks compare the window's layout params with the
 * parent's location and measured size.
 */
package com.fenbetia.earstick.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fenbetia.earstick.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {
    /**
     * setup() takes the activity through create, start and resume, so its content view is attached
     * and can anchor popup windows.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final View parent = activity.findViewById(android.R.id.content);

    private static int imageOf(ImageView view) {
        // Compares the resource id the shadow recorded when the drawable was created, not the
        // drawable's pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The popup window shown last, after its first layout has placed it. */
    private static PopupWindow laidOut() {
        // Runs pending main-thread work so the popup's first layout finishes; before that its
        // content width and height can still be zero.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when no popup window has been shown, which the null-context test asserts.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static WindowManager.LayoutParams windowOf(PopupWindow popup) {
        // The content's root view is the popup's top-level view, whose layout params hold the
        // window's final x and y.
        return (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
    }

    private void assertPopupsShow(int failPicture, int goToWifi, String prompt, int leftEar, int rightEar) {
        PopupMenu2 wifi = new PopupMenu2(activity);
        assertEquals(failPicture, imageOf(wifi.ivRunning));
        assertEquals(goToWifi, imageOf(wifi.ivGo2Wifi));
        PopupMenuEarSelect ear = new PopupMenuEarSelect(activity);
        assertEquals(prompt, ear.tvCenter.getText().toString());
        assertEquals(leftEar, imageOf(ear.ivLeft));
        assertEquals(rightEar, imageOf(ear.ivRight));
    }

    @Test
    @Config(qualifiers = "ko")
    public void listedLanguagePicksItsTextAndImages() {
        assertPopupsShow(R.drawable.weiview_wifi_fail_korean2, R.drawable.weiview_goto_wifi_korea_yellow,
                "초이스해주세요", R.drawable.icon_ear_left_ko, R.drawable.icon_ear_right_ko);
    }

    @Test
    @Config(qualifiers = "it")
    public void unlistedLanguageKeepsEnglish() {
        // Italian is expected to fall back to the same English prompt and images.
        assertPopupsShow(R.drawable.weiview_wifi_fail_en2, R.drawable.weiview_goto_wifi_en_yellow,
                "please select", R.drawable.icon_ear_left_en, R.drawable.icon_ear_right_en);
    }

    @Test
    public void nullContextLeavesEveryMethodDoingNothing() {
        // With a null context, every call below must return without throwing and without showing
        // any window.
        PopupMenu2 wifi = new PopupMenu2(null);
        wifi.showAtLocation(parent, Gravity.CENTER, 0, 0);
        wifi.showAsDropDown(parent);
        wifi.showAsUp(parent);
        wifi.showAsRight(parent);
        wifi.dismiss();
        assertFalse(wifi.isShowing());
        PopupMenuEarSelect ear = new PopupMenuEarSelect(null);
        ear.showAtLocation(parent, Gravity.CENTER, 0, 0);
        ear.showAsDropDown(parent);
        ear.showAsUp(parent);
        ear.showAsRight(parent);
        ear.dismiss();
        assertFalse(ear.isShowing());
        assertNull(laidOut());
    }

    @Test
    public void showAtLocationAndShowAsDropDownShowUntilDismissed() {
        PopupMenu2 wifi = new PopupMenu2(activity);
        wifi.showAtLocation(parent, Gravity.CENTER, 0, 0);
        laidOut();
        assertTrue(wifi.isShowing());
        wifi.dismiss();
        assertFalse(wifi.isShowing());
        PopupMenuEarSelect ear = new PopupMenuEarSelect(activity);
        ear.showAsDropDown(parent);
        laidOut();
        assertTrue(ear.isShowing());
        ear.dismiss();
        assertFalse(ear.isShowing());
    }

    @Test
    public void showAsUpAndShowAsRightPlaceThePopupNextToTheParent() {
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        PopupMenu2 wifi = new PopupMenu2(activity);
        wifi.showAsUp(parent);
        PopupWindow popup = laidOut();
        assertTrue(wifi.isShowing());
        View content = popup.getContentView();
        // The popup is centered over the parent: a parent at x 0 and 480 wide with content 200
        // wide gives 0 + 240 - 100 = 140, and y puts the popup's bottom edge on the parent's top.
        assertEquals(location[0] + parent.getMeasuredWidth() / 2 - content.getWidth() / 2, windowOf(popup).x);
        assertEquals(location[1] - content.getHeight(), windowOf(popup).y);

        PopupMenuEarSelect ear = new PopupMenuEarSelect(activity);
        ear.showAsRight(parent);
        popup = laidOut();
        assertTrue(ear.isShowing());
        content = popup.getContentView();
        // The popup sits just right of the parent's right edge and is vertically centered on it.
        assertEquals(location[0] + parent.getMeasuredWidth(), windowOf(popup).x);
        assertEquals(location[1] + parent.getMeasuredHeight() / 2 - content.getHeight() / 2, windowOf(popup).y);
    }
}
