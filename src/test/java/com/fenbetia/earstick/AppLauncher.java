/*
 * Resolves the launcher activity from the manifest instead of naming it, takes it through the full
 * create-to-visible cycle, and drains the main looper so work posted on the way has run. It then
 * walks the window's view tree printing each visible text, reports the start button's state, and
 * draws the decor view into a bitmap. NATIVE graphics mode is what makes that drawing produce real
 * pixels.
 */
package com.fenbetia.earstick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, from the manifest's launcher intent, under Robolectric; prints
 * what the first screen shows and saves it to target/screen.png. Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails at once if the manifest's launcher class is not an Activity, before
        // buildActivity tries to create it.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs whatever the lifecycle methods posted, so the screen is captured after that work.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        System.out.println("Start enabled: " + activity.findViewById(R.id.start_button).isEnabled());
        // createBitmap rejects a zero width or height, so this relies on setup() having laid the
        // window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under Maven.
        // Try-with-resources closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }

    private static void printTexts(View view) {
        // isShown() also checks every ancestor, so texts inside hidden containers are skipped. The
        // walk is depth-first, in child order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
