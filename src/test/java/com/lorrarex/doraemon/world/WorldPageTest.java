/*
 * Robolectric tests of the world map page: the map's tiles and squares with the server's thread
 * counts, dragging, opening squares, the floating menu and location button, the one-time guides,
 * the upgrade dialog, links back to a square, the location prompt, the splash, the world counter
 * and feed, and the launch score. guidesPlayed runs before each test and sets the guide flags so
 * no guide shows; the tests of a guide clear their own flag. The views and tileAt helpers find
 * views by walking the window's view tree. Tests wait with until for data from the server before
 * they assert.
 */
package com.lorrarex.doraemon.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.FeedsActivity;
import com.lorrarex.doraemon.activity.NotificationActivity;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.SettingsActivity;
import com.lorrarex.doraemon.activity.TagActivity;
import com.lorrarex.doraemon.activity.WorldPageActivity;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.LocationDialog;
import com.lorrarex.doraemon.customview.NumberWheelView;
import com.lorrarex.doraemon.customview.UpgradeDialog;
import com.lorrarex.doraemon.customview.guide.GuideMapView;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.event.GetFavoritesEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.view.L13CompositeTileView;
import com.lorrarex.doraemon.graphics.view.L13SpecialTileView;
import com.lorrarex.doraemon.graphics.view.MapView;
import com.lorrarex.doraemon.graphics.view.SingleTileView;
import com.lorrarex.doraemon.graphics.view.TileView;
import com.lorrarex.doraemon.stub.Backend;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

public class WorldPageTest extends AppTest {

    /** The guides are their own tests; the others start with them played. */
    @Before
    public void guidesPlayed() {
        // Setting FirstInApp to true keeps the welcome guide away. theWelcomeGuideShowsOnce sets
        // it to false to see the guide.
        Config.setFirstInApp(true);
        Config.setHasPlayedLocationPermissionGuide(true);
        Config.setHasPlayedMapGuide(true);
    }

    /** The world page as ActivateActivity opens it. */
    private static WorldPageActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist when the
        // activity is returned.
        return Robolectric.buildActivity(WorldPageActivity.class, intent).setup().get();
    }

    private static Intent worldPage() {
        return new Intent(app(), WorldPageActivity.class);
    }

    private static <T extends View> List<T> views(View root, Class<T> cls) {
        // The walk is depth-first. It checks the root before its children and visits the children
        // in index order, so the list follows screen tree order. It returns an empty list when
        // nothing matches.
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
        // Returns the first view in tree order whose tile equals the given one, compared with
        // Tile.equals, or null when no such view is on screen.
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
        // Two topics in a plain square, one in the seeded square "Central Park".
        topic("author", 31.2551, 121.4551, "hello", 0);
        topic("author", 31.2552, 121.4552, "hello", 0);
        topic("author", 31.2304, 121.4737, "hi", 1);
        fix(31.2304, 121.4737);
        WorldPageActivity activity = open(worldPage());

        // The point is wrapped in an L14 tile, the same tile the overview query below asks for
        // with the "tile=lat_lon_L14" form.
        Tile tile = new Tile(new LatLong(31.2551, 121.4551), ZoomType.L14);
        int count = threadCount("tile=31.2551_121.4551_L14");
        // The view may not exist yet, and its count may still be stale, so the wait checks both
        // until the count matches the server's.
        until(() -> {
            SingleTileView view = tileAt(activity, SingleTileView.class, tile);
            return view != null && view.getThreadCount() == count;
        });
        assertEquals("There are " + count + " posts here", text(tileAt(activity, SingleTileView.class, tile), R.id.content));

        int parkCount = threadCount("regionId=1");
        // "Central Park" is the seeded square with regionId 1; its L13 special view must show that
        // region's count.
        until(() -> views(activity.getWindow().getDecorView(), L13SpecialTileView.class).stream()
                .anyMatch(v -> v.getThreadCount() == parkCount && text(v, R.id.name).equals("Central Park")));
    }

    private static int threadCount(String area) {
        // Only the first entry of the overview array is read, so each query here names a single
        // area.
        return server("/geo/overview?udid=x&" + area).getAsJsonArray().get(0).getAsJsonObject().get("threadCount").getAsInt();
    }

    @Test
    public void aLongStraightVerticalDragKeepsTheMapTiled() {
        fix(55.05, 25.05);
        WorldPageActivity activity = open(worldPage());
        View window = activity.getWindow().getDecorView();
        until(() -> !views(window, SingleTileView.class).isEmpty());
        MapView map = views(window, MapView.class).get(0);
        // far is three map heights below the first move. For example, a height of 800 gives 60 +
        // 2400 = 2460, so one move drags the map well past the visible area.
        float x = map.getWidth() / 2f, far = 60 + 3 * map.getHeight();
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 60, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, far, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, far, 0));
        // The looper runs one second of queued work so the map settles before the check that tiles
        // are still on screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(views(window, SingleTileView.class).isEmpty());
    }

    @Test
    public void tappingASquareOpensIt() {
        fix(41.05, 11.05);
        WorldPageActivity activity = open(worldPage());
        // The location is fixed at the same point, so the L13 square around it is on screen after
        // the page opens.
        Tile tile = new Tile(new LatLong(41.05, 11.05), ZoomType.L13);
        until(() -> tileAt(activity, L13CompositeTileView.class, tile) != null);
        tileAt(activity, L13CompositeTileView.class, tile).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RegionNewsActivity.class.getName(), next.getComponent().getClassName());
        // The square opens RegionNewsActivity and passes its own tile as the "tile" extra.
        assertEquals(tile, next.getSerializableExtra("tile"));
    }

    @Test
    public void eachMenuItemStartsItsScreen() throws Exception {
        // topic's result feeds comment, so the answer from "other" lands on this device's own
        // thread.
        comment("other", 43.05, 13.05, topic(UDIDUtils.getUDID(), 43.05, 13.05, "my question", 0), "an answer");
        fix(43.05, 13.05);
        WorldPageActivity activity = open(worldPage());
        // The menu's badge shows the unread message at once.
        until(() -> shows(activity.findViewById(R.id.menu_button), "1"));
        // The add-post entry shows once the current square is known.
        until(() -> {
            // The add-post item needs the sticky CurrentSquareEvent to carry an overview before it
            // can open a square.
            CurrentSquareEvent event = EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class);
            return event != null && event.getOverview() != null;
        });
        // items and screens are parallel arrays: the item at index i must start the screen at
        // index i.
        int[] items = {R.id.settings, R.id.my_posts, R.id.notifications, R.id.topics, R.id.add_post};
        Class<?>[] screens = {SettingsActivity.class, FeedsActivity.class, NotificationActivity.class,
                TagActivity.class, RegionNewsActivity.class};
        View menu = activity.findViewById(R.id.menu_button);
        for (int i = 0; i < items.length; i++) {
            // The menu is opened again on each pass because a click on an item closes it. The line
            // at the end of the loop asserts that the item is hidden.
            menu.findViewById(R.id.float_button).performClick();
            // One idle second lets the menu's opening finish before its item is clicked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            menu.findViewById(items[i]).performClick();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertFalse(menu.findViewById(items[i]).isShown());
        }
    }

    @Test
    public void theLocationButtonListsFavouritesAndTheRandomHotSquare() throws Exception {
        // The hot square: more threads than any other square on the server.
        JsonElement hot = server("/geo/tile/randomhot?udid=x&location=0_0");
        int most = 0;
        // When the server returns no hot square as an object, most stays 0 and a single topic is
        // enough.
        if (hot.isJsonObject()) {
            long regionId = hot.getAsJsonObject().get("regionId").getAsLong();
            JsonObject point = hot.getAsJsonObject().getAsJsonObject("tile").getAsJsonObject("point");
            // A square with a region is queried by regionId; one without a region (regionId 0) is
            // queried by its L13 tile.
            most = server(regionId > 0 ? "/geo/overview?udid=x&regionId=" + regionId : "/geo/overview?udid=x&tile="
                    + point.get("lat") + "_" + point.get("lon") + "_L13").getAsJsonArray().get(0)
                    .getAsJsonObject().get("threadCount").getAsInt();
        }
        // most + 1 topics go to the new square so it has more threads than the current hot one.
        // For example, most = 5 posts 6.
        for (int i = 0; i <= most; i++) {
            topic("author", 44.05, 14.05, "hello", 0);
        }
        // A favourite marked on the server, loaded as at the app's start (which ran before it).
        until(() -> EventBus.getDefault().getStickyEvent(GetFavoritesEvent.class) != null);
        send("PUT", "/geo/favorite", "{\"udid\":\"" + UDIDUtils.getUDID() + "\",\"regionId\":0,"
                + "\"tile\":{\"point\":{\"lat\":45.05,\"lon\":15.05},\"zoom\":\"L13\"}}");
        DoraemonApplication.refreshFavorites();

        // The location lies away from the favourite, so the favourite entry is not the current
        // square.
        fix(46.05, 16.05);
        WorldPageActivity activity = open(worldPage());
        View button = activity.findViewById(R.id.location_button);
        Tile favouriteTile = new Tile(new LatLong(45.05, 15.05), ZoomType.L13);
        // Favourite entries are found by their tag, an Overview, because they carry no fixed id.
        until(() -> views(button, View.class).stream().anyMatch(v -> v.getTag() instanceof Overview));
        View favourite = views(button, View.class).stream().filter(v -> v.getTag() instanceof Overview).findFirst().get();
        assertEquals(favouriteTile, ((Overview) favourite.getTag()).getTile());
        // Favourites stay hidden until the float button opens the list.
        assertFalse(favourite.isShown());
        button.findViewById(R.id.float_button_view).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(favourite.isShown());
        favourite.performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RegionNewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(favouriteTile, next.getSerializableExtra("tile"));

        button.findViewById(R.id.float_button_view).performClick();
        View hotButton = button.findViewById(R.id.float_hot_view_container);
        until(() -> views(hotButton, TextView.class).stream()
                .anyMatch(v -> v.isShown() && v.getText().toString().equals("Hot square")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        hotButton.performClick();
        next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RegionNewsActivity.class.getName(), next.getComponent().getClassName());
        // The hot entry opens the square made hottest above, at L13.
        assertEquals(new Tile(new LatLong(44.05, 14.05), ZoomType.L13), next.getSerializableExtra("tile"));
    }

    @Test
    public void theWelcomeGuideShowsOnce() {
        // false lets the welcome guide show on this open.
        Config.setFirstInApp(false);
        fix(47.05, 17.05);
        WorldPageActivity first = open(worldPage());
        ViewPager pager = first.findViewById(R.id.main_guide_viewpager);
        assertTrue(pager.isShown());
        first.findViewById(R.id.welcome_continue1).performClick();
        // The first continue moves the pager to its second page, index 1.
        assertEquals(1, pager.getCurrentItem());
        first.findViewById(R.id.welcome_second_continue).performClick();
        ShadowLooper.idleMainLooper();
        // After the second continue and an idle, the guide is gone from the view tree.
        assertNull(first.findViewById(R.id.main_guide_viewpager));

        WorldPageActivity second = open(worldPage());
        // The second page opens without the guide, so the flag set by the first run persists.
        assertNull(second.findViewById(R.id.main_guide_viewpager));
    }

    @Test
    public void theMapGuideShowsOnceAndATouchClosesIt() {
        Config.setHasPlayedMapGuide(false);
        fix(47.55, 17.55);
        WorldPageActivity first = open(worldPage());
        List<GuideMapView> guides = views(first.getWindow().getDecorView(), GuideMapView.class);
        assertEquals(1, guides.size());
        // One touch anywhere on the guide is enough to close it after the idle.
        guides.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(views(first.getWindow().getDecorView(), GuideMapView.class).isEmpty());

        WorldPageActivity second = open(worldPage());
        // The map guide does not come back on the next open.
        assertTrue(views(second.getWindow().getDecorView(), GuideMapView.class).isEmpty());
    }

    @Test
    public void aNewerReleaseShowsTheUpgradeDialogAndItsUpdateDownloadsTheApk() throws Exception {
        // The installed build is 1.0.0.1 (the seed's release); the server now offers 1.0.0.7.
        Backend.server().releaseVersion("1.0.0.7");
        try {
            fix(48.05, 18.05);
            open(worldPage());
            until(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        } finally {
            // The seed's release is restored in finally, so later tests see it even when the wait
            // above fails.
            Backend.server().releaseVersion("1.0.0.1");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // its title in the dark text of the app's dialogs, not the theme's pale grey
        assertEquals(app().getResources().getColor(R.color.content_body_1),
                views(dialog.getWindow().getDecorView(), TextView.class).get(0).getCurrentTextColor());
        // The button is found by its label "Update" rather than by an id.
        views(dialog.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> b.getText().toString().equals("Update")).findFirst().get().performClick();
        assertFalse(dialog.isShowing());

        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(Shadows.shadowOf(downloads)
                .getRequest(Config.getDownloadApkId()));
        // The APK's address is built from the server's url plus the static path.
        assertEquals(Backend.server().url() + "/static/doraemon.apk", request.getUri().toString());
    }

    @Test
    public void aReleaseEqualToTheInstalledOneShowsNoDialog() throws Exception {
        fix(48.15, 18.15);
        WorldPageActivity activity = open(worldPage());
        // The map's overviews, asked for after the release, have come.
        Tile tile = new Tile(new LatLong(48.15, 18.15), ZoomType.L14);
        // The overviews are asked for after the release check. Once they are on screen, the
        // release answer has been handled, so a missing dialog means the versions compared equal.
        until(() -> {
            SingleTileView view = tileAt(activity, SingleTileView.class, tile);
            return view != null && view.getDisplayOverview() != null;
        });
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    @Test
    public void aSquareLinkReturnsToTheMapAtItsSquare() {
        fix(49.05, 19.05);
        Tile here = new Tile(new LatLong(49.05, 19.05), ZoomType.L13);
        Tile linked = new Tile(new LatLong(50.05, 20.05), ZoomType.L13);
        Tile next = new Tile(new LatLong(50.55, 20.55), ZoomType.L13);
        // As RegionNewsFragment.openWorldPage builds it for a square opened from a link.
        ActivityController<WorldPageActivity> controller = Robolectric.buildActivity(WorldPageActivity.class,
                linkBack(new LatLong(50.05, 20.05))).setup();
        WorldPageActivity activity = controller.get();
        until(() -> tileAt(activity, L13CompositeTileView.class, linked) != null);
        // The page opens at the linked square, not at the fixed location: the square under the fix
        // is not on screen.
        assertNull(tileAt(activity, L13CompositeTileView.class, here));

        // The map page is single-task: a later link back reaches the running page.
        controller.newIntent(linkBack(new LatLong(50.55, 20.55)));
        until(() -> tileAt(activity, L13CompositeTileView.class, next) != null);
        assertNull(tileAt(activity, L13CompositeTileView.class, linked));
    }

    private static Intent linkBack(LatLong latLong) {
        // The extras follow the link-back form: the flag 1, the point, and REGION_ID 0 for a
        // square without a region.
        return worldPage().putExtra("FROM_DETAIL_TO_SQUARE", 1).putExtra("LAT_LONG", latLong).putExtra("REGION_ID", 0L);
    }

    @Test
    public void afterTheLocationGuideTheAppAsksToTurnLocationSourcesOn() {
        Config.setHasPlayedLocationPermissionGuide(false);
        // The guide's logo jumps until it closes: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With GPS switched off, the location dialog appears after the guide.
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        fix(51.05, 21.05);
        WorldPageActivity activity = open(worldPage());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // No dialog appears while the location guide is still showing.
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.allow).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(Config.isHasPlayedLocationPermissionGuide());
        // Allowing records that the guide was played and removes the guide's views.
        assertNull(activity.findViewById(R.id.allow));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LocationDialog && dialog.isShowing());
        dialog.findViewById(R.id.done).performClick();
        // Done in the dialog opens the system's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Shadows.shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theServersSplashShowsOnTheNextStart() {
        fix(52.05, 22.05);
        open(worldPage());
        // The first open fetches the splash config and downloads its image to a local file. The
        // next open can show the splash only once that file exists.
        until(() -> Config.getSplashConfigs() != null
                && new File(Config.getSplashConfigs().get(0).getLocalSplashImagePath()).isFile());

        WorldPageActivity next = open(worldPage());
        ImageView image = next.findViewById(R.id.splash_image);
        until(() -> image.getDrawable() != null);
        assertTrue(image.isShown());
        // Three seconds later the splash has been removed from the view tree.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(next.findViewById(R.id.splash_image));
    }

    @Test
    public void theWorldCounterAndRecentFeedFollowTheServer() throws Exception {
        topic("author", 53.05, 23.05, "First in the world feed", 0);
        fix(53.05, 23.05);
        WorldPageActivity activity = open(worldPage());
        NumberWheelView counter = activity.findViewById(R.id.characters_num);
        long characters = server("/summary").getAsJsonObject().get("characterCount").getAsLong();
        until(() -> {
            // The wheel's digits roll as the screen draws.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View screen = activity.getWindow().getDecorView();
            // Each pass draws the whole window into a bitmap because the wheel's digits advance
            // only while it is drawn.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            return counter.getCurrentNumber() == characters;
        });
        View feed = activity.findViewById(R.id.recycler_view);
        until(() -> shows(feed, "First in the world feed"));

        // Newer threads join the feed at its next fetch, three minutes on.
        topic("author", 53.05, 23.05, "Next in the world feed", 0);
        // The second thread is posted after the first fetch, so only a later fetch can bring it;
        // untilTimed waits on a one-minute step.
        untilTimed(1, TimeUnit.MINUTES, () -> shows(feed, "Next in the world feed"));
    }

    @Test
    public void theMapPostsTheLaunchScoreAndKeepsTheServersScore() {
        fix(54.05, 24.05);
        open(worldPage());
        until(() -> Config.getScore() > 0);
        // The score kept locally must equal the profile score on the server after the launch score
        // was posted.
        assertEquals(server("/profile?udid=" + UDIDUtils.getUDID()).getAsJsonObject().get("score").getAsInt(), Config.getScore());
    }
}
