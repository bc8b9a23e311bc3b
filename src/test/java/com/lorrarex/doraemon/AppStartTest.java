/*
 * Checks the app's first start: the launcher must be ActivateActivity, which activates the device
 * using its location fix and then opens WorldPageActivity. That happens after a tap on its image,
 * or by itself for a UDID the server already knows.
 */
package com.lorrarex.doraemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lorrarex.doraemon.activity.ActivateActivity;
import com.lorrarex.doraemon.activity.WorldPageActivity;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public class AppStartTest extends AppTest {

    private static ActivateActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // This ties the tests to the manifest's LAUNCHER entry.
        assertEquals(ActivateActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ActivateActivity.class, launch).setup().get();
    }

    @Test
    public void firstStartActivatesWithTheLocationThenOpensTheWorldPage() throws Exception {
        newDevice();
        fix(31.2304, 121.4737);
        ActivateActivity activity = launch();
        View image = activity.findViewById(R.id.imageview);
        // until pumps the main looper until the image is shown; by then Config must record the
        // activation.
        until(() -> image.getVisibility() == View.VISIBLE);
        assertTrue(Config.isActivate());

        image.performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WorldPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeviceTheServerAlreadyActivatedGoesStraightOn() throws Exception {
        newDevice();
        // Activating this UDID directly on the backend first makes the app meet a device the
        // server already knows.
        send("GET", "/activate?udid=" + UDIDUtils.getUDID() + "&channel=x&location=1_2", null);
        fix(31.2304, 121.4737);
        ActivateActivity activity = launch();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // There is no tap here: the activity must finish by itself and start the world page.
        until(activity::isFinishing);
        assertTrue(Config.isActivate());
        assertEquals(WorldPageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
