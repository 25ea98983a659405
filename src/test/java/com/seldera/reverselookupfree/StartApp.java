/*
 * Runs as one JUnit test under its own Robolectric runner, which fixes the graphics mode before
 * anything starts. The test resolves the launcher activity, drives it through its lifecycle and
 * lets queued main-thread work run. It then walks the decor view tree to print texts and, only
 * with native graphics, renders that tree into a PNG.
 */
package com.seldera.reverselookupfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.junit.runners.model.InitializationError;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: launches the manifest's launcher activity in
 * Robolectric, prints the texts it shows and writes target/start.png.
 */
@RunWith(StartApp.Runner.class)
public class StartApp {
    /** Native graphics only where Robolectric's native runtime has a library (x86_64). */
    static final boolean NATIVE = System.getProperty("os.arch").matches("amd64|x86_64");

    /**
     * The property is set in a static initializer, so it is in place before any Runner is
     * constructed and before Robolectric prepares the test's sandbox.
     */
    public static class Runner extends RobolectricTestRunner {
        static {
            System.setProperty("robolectric.graphicsMode", NATIVE ? "NATIVE" : "LEGACY");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        // Only activities of this app's own package that answer MAIN with LAUNCHER count; get(0)
        // takes the first and throws when the manifest declares none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // The manifest class is loaded by name and must extend Activity, or asSubclass throws;
        // setup() runs create, start, post-create, resume and visible in turn.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class),
                main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)).setup().get();
        // Runs tasks posted during startup, so the listing and the screenshot show the screen
        // after them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.activityInfo.name + ", showing:");
        print(root);
        if (!NATIVE) {
            System.out.println("No screenshot: it needs native graphics, which run on x86_64 only.");
            return;
        }
        // Bitmap.createBitmap throws for a zero width or height, so this relies on the decor view
        // having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create a
        // missing target folder.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Returns at the first view that is not VISIBLE, so a hidden group hides all its children even
     * if they are visible; the order is depth-first, parent before children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
