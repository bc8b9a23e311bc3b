package com.lorrarex.doraemon.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.WorldPageActivity;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.view.L13CompositeTileView;
import com.lorrarex.doraemon.graphics.view.SingleTileView;
import com.lorrarex.doraemon.graphics.view.TileView;
import com.lorrarex.doraemon.stub.Backend;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class WorldPageTest extends AppTest {

    /** The guides are their own tests; the others start with them played. */
    @Before
    public void guidesPlayed() {
        Config.setFirstInApp(true);
        Config.setHasPlayedLocationPermissionGuide(true);
        Config.setHasPlayedMapGuide(true);
    }

    /** The world page as ActivateActivity opens it. */
    private static WorldPageActivity open(Intent intent) {
        return Robolectric.buildActivity(WorldPageActivity.class, intent).setup().get();
    }

    private static Intent worldPage() {
        return new Intent(app(), WorldPageActivity.class);
    }

    /** A topic by another device, posted straight to the server. */
    private static void postThread(double lat, double lon) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.server().url() + "/topic").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"udid\":\"author\",\"point\":\"" + lat + "_" + lon + "\",\"text\":\"hello\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return found;
    }

    private static <T extends TileView> T tileAt(Activity activity, Class<T> cls, Tile tile) {
        for (T view : views(activity.getWindow().getDecorView(), cls)) {
            if (tile.equals(view.getTile())) {
                return view;
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theMapShowsTheServersThreadCounts() throws Exception {
        postThread(40.051, 10.051);
        postThread(40.052, 10.052);
        fix(40.05, 10.05);
        WorldPageActivity activity = open(worldPage());
        Tile tile = new Tile(new LatLong(40.051, 10.051), ZoomType.L14);
        until(() -> {
            SingleTileView view = tileAt(activity, SingleTileView.class, tile);
            return view != null && view.getThreadCount() == 2;
        });
        assertEquals("There are 2 posts here", text(tileAt(activity, SingleTileView.class, tile), R.id.content));
    }

    @Test
    public void tappingASquareOpensIt() {
        fix(41.05, 11.05);
        WorldPageActivity activity = open(worldPage());
        Tile tile = new Tile(new LatLong(41.05, 11.05), ZoomType.L13);
        until(() -> tileAt(activity, L13CompositeTileView.class, tile) != null);
        tileAt(activity, L13CompositeTileView.class, tile).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RegionNewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tile, next.getSerializableExtra("tile"));
    }
}
