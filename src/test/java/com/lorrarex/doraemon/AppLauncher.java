/*
 * Starts the manifest's launcher activity under Robolectric after a simulated location fix, and
 * pumps the main looper so server answers get delivered. It then prints the visible view tree and
 * writes a PNG screenshot of the window. dump walks the views depth-first, indenting two spaces
 * per level.
 */
package com.lorrarex.doraemon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Starts the app on its host here (Robolectric): resolves the manifest's LAUNCHER activity, runs it
 * to RESUMED, prints the view tree and writes a screenshot. Surefire's default includes skip it;
 * `mvn test -Dtest=AppLauncher -Dtest.redirect=false -Dsurefire.failIfNoSpecifiedTests=false` runs it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity class is loaded by name from the launch intent's component, so the run
        // follows the manifest instead of naming an activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The device's position: a network fix at a seeded square.
        AppTest.fix(31.2304, 121.4737);

        // setup() drives the activity through create, start, resume and visible, so the window is
        // laid out before the dump and screenshot.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Server answers arrive on Volley's threads and are handed to the main looper.
        for (int i = 0; i < 100; i++) {
            // 100 rounds of 30 ms, about three seconds, give answers time to arrive; no condition
            // ends the wait earlier.
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }

        PrintStream out = System.out;
        out.println("== started " + launch.getComponent().flattenToShortString());
        View decor = activity.getWindow().getDecorView();
        dump(decor, "", out);

        File png = new File(System.getProperty("app.outputDir", "target"), "screenshots/app.png");
        png.getParentFile().mkdirs();
        // The bitmap takes the decor view's laid-out size, and drawing the decor onto it renders
        // the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("== screenshot: " + png.getAbsolutePath());
        // Reports an activity the launched one started by itself, such as a forward to another
        // screen.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            out.println("== it opened " + next.getComponent().flattenToShortString());
        }
    }

    private static void dump(View v, String indent, PrintStream out) {
        // Hidden, gone or zero-width views are left out together with all their children.
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = "#" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                // An id with no resource entry name, such as one made at runtime, is printed in
                // hex instead.
                id = "#" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        out.printf("%s%s%s%s [%d,%d %dx%d]%n", indent, v.getClass().getSimpleName(), id, text,
                loc[0], loc[1], v.getWidth(), v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
