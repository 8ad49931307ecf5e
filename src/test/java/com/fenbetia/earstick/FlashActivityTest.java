package com.fenbetia.earstick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fenbetia.earstick.ui.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    private FlashActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (FlashActivity) Robolectric.buildActivity(FlashActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartShowsTheAgreement() {
        FlashActivity activity = launch();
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
}
