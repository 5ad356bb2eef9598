/*
 * Runs as one Robolectric test so that the app starts in the simulated runtime with the rule's
 * server up. NATIVE graphics mode on the class makes the draw into the bitmap produce real pixels.
 * The activity class is not named in the code; whichever one the package manager resolves for
 * launching is built.
 */
package com.gardevia.mobile_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not part of the test run): with the server stand-in running,
 * Robolectric creates MainApplication and starts the manifest's MAIN/LAUNCHER activity as a
 * launcher would, answers its permission request, saves target/screenshot.png and prints the
 * texts shown on the first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Rule
    public TestUtil.ServerRule server = new TestUtil.ServerRule();

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent carries only a component name, so the class is loaded by that name
        // because buildActivity needs a Class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Only the last permission request is read; when the activity asked for nothing, it is
        // null and no result is delivered.
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            // the user allows what the app asks for
            shadowOf(activity.getApplication()).grantPermissions(asked);
            // A new int array is all zeros and PERMISSION_GRANTED is 0, so every requested
            // permission is reported as granted, under request code 0.
            activity.onRequestPermissionsResult(0, asked, new int[asked.length]);
        }
        // Forty rounds add up to 2000 ms of looper time and about 1000 ms of real sleep, which
        // gives background answers time to arrive and be handled.
        for (int i = 0; i < 40; i++) { // let the first answers arrive
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws if the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output path can be changed with the screenshot system property.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + cls.getName() + "; texts on the screen:");
        printTexts(root);
    }

    /**
     * Walks the tree depth first, printing each non-empty TextView text, including subclasses such
     * as buttons. A view that is not VISIBLE is skipped together with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
