/*
 * Robolectric tests that open RegionNewsActivity with the tile intent built by square and then
 * drive its feed, votes, title menu, sharing, map clusters, bonus celebration, unread badge, QR
 * card and first-time guide. They check the outcome both on screen and in the answers read back
 * through server(...). Answers arrive asynchronously, so checks wait with until or untilTimed
 * instead of reading at once. The helpers work as a chain: feed finds a pager page's RecyclerView,
 * texts collects the visible texts under a view, settle advances the main looper's clock, and menu
 * reopens the title popup so its items can be clicked.
 */
package com.lorrarex.doraemon.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapFragment;
import com.amap.api.maps.model.LatLng;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.WorldPageActivity;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Bonus;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.fragment.BonusFragment;
import com.lorrarex.doraemon.fragment.ShareQRFragment;
import com.lorrarex.doraemon.fragment.guide.CurrentSquareGuideFragment;
import com.lorrarex.doraemon.fragment.marker.MarkerPagesFragment;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.stub.Backend;
import com.lorrarex.doraemon.util.BonusUtils;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The square (RegionNewsActivity), started with the extras the app's own callers put in. */
public class SquareTest extends AppTest {

    /** The intent TileView.openSquare starts a square from the map with. */
    static Intent square(double lat, double lon, long regionId) {
        // The "tile" extra is always a Tile at zoom L13 around the given point, so every square
        // opened here starts from that zoom.
        Intent intent = new Intent(app(), RegionNewsActivity.class);
        intent.putExtra("tile", new Tile(new LatLong(lat, lon), ZoomType.L13));
        // A regionId of 0 or less adds no "regionId" extra, so open(lat, lon, 0) gives the
        // activity only the tile to work from.
        if (regionId > 0) {
            intent.putExtra("regionId", regionId);
        }
        return intent;
    }

    static RegionNewsActivity open(double lat, double lon, long regionId) {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // fragments exist when this returns.
        return Robolectric.buildActivity(RegionNewsActivity.class, square(lat, lon, regionId)).setup().get();
    }

    /** The list of a feed page: 0 Recent, 1 Hot, 2 Mine. */
    @SuppressWarnings("unchecked")
    static RecyclerView feed(Activity a, int page) {
        // The tag has the form FragmentPagerAdapter gives its pages ("android:switcher:" + pager
        // id + ":" + position). If that page fragment is not attached yet, findFragmentByTag
        // returns null and getView throws.
        return ((PullToRefreshBase<RecyclerView>) a.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.topic_type_viewpager + ":" + page).getView())
                .getRefreshableView();
    }

    /** Texts of the views with this id under root, in order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        // isShown leaves out views that are hidden themselves or under a hidden parent. The walk
        // is depth first in child order, so for a RecyclerView get(0) is the topmost card.
        if (v.getId() == id && v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** Runs the main looper with its clock for a while (animations, delayed posts). */
    static void settle() {
        // 40 steps of 50 ms advance the clock by 2 s in total; small steps let work posted by
        // earlier runnables also come due before the loop ends.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theFeedListsTheSquaresPostsNewestFirstAndPages() throws Exception {
        // 25 posts are more than one page. The first load holds 22 items (20 threads, the tag card
        // and the footer), so paging is needed to reach the rest.
        for (int i = 0; i < 25; i++) {
            topic("feed-other", 41.001, 116.001, "feed " + i, 0);
        }
        fix(41.002, 116.002);
        RegionNewsActivity a = open(41.002, 116.002, 0);
        RecyclerView recent = feed(a, 0);
        // More than one item means at least some threads have arrived, not only a footer.
        until(() -> recent.getAdapter().getItemCount() > 1);
        // The last post made ("feed 24") heads the list, and "feed 23" follows it.
        assertEquals("feed 24", texts(recent, R.id.subject_text_content).get(0));
        assertEquals("feed 23", texts(recent, R.id.subject_text_content).get(1));
        // "just now" and the comment count read apart
        View card = recent.getChildAt(0);
        // The comment count must start at least 12 px right of the creation time's right edge.
        assertTrue(card.findViewById(R.id.subject_comments_num).getLeft()
                >= card.findViewById(R.id.subject_text_create_time).getRight() + 12);
        // The count covers all 25 posts in the square, not only the 20 of the first page.
        assertEquals("25", ((TextView) a.findViewById(R.id.posted_here_num)).getText().toString());
        // 20 threads, the random tag card and the footer
        assertEquals(22, recent.getAdapter().getItemCount());

        // Scrolling to the last item, the footer, loads the next page. Afterwards the list holds
        // 25 threads, the tag card and the footer: 25 + 1 + 1 = 27 items.
        recent.smoothScrollToPosition(recent.getAdapter().getItemCount() - 1);
        settle();
        until(() -> recent.getAdapter().getItemCount() == 27);
        // Position 26 is the footer, so the last visible thread is the oldest post, "feed 0".
        recent.scrollToPosition(26);
        settle();
        List<String> last = texts(recent, R.id.subject_text_content);
        assertEquals("feed 0", last.get(last.size() - 1));
        // none of them is this device's
        assertTrue(texts(feed(a, 2), R.id.subject_text_content).isEmpty());
    }

    @Test
    public void aVoteChangesTheScoreAndASecondIsRefusedAsIsOneInAnotherSquare() throws Exception {
        // topic returns the new thread's id, which score uses to read its score from the server.
        long id = topic("vote-other", 42.001, 116.001, "vote me", 0);
        fix(42.002, 116.002);
        RegionNewsActivity a = open(42.002, 116.002, 0);
        RecyclerView recent = feed(a, 0);
        until(() -> !texts(recent, R.id.subject_text_content).isEmpty());
        View card = recent.getChildAt(0);
        // A vote updates the card's applaud_num and the server score, both to 1.
        card.findViewById(R.id.applaud_layout).performClick();
        until(() -> "1".equals(texts(card, R.id.applaud_num).get(0)));
        assertEquals(1, score(id));

        // A second vote on the same card is refused. After 600 ms of clock the tip shows
        // already_up and the server score is still 1.
        card.findViewById(R.id.applaud_layout).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(a.getString(R.string.already_up), ((TextView) a.findViewById(R.id.tips_name)).getText().toString());
        assertEquals(1, score(id));

        // away from the square, its posts take no votes
        long far = topic("vote-other", 42.101, 116.001, "too far", 0);
        // This square is opened at the far post's own point, a tenth of a degree north of the
        // coordinates passed to fix above.
        RegionNewsActivity away = open(42.101, 116.001, 0);
        RecyclerView list = feed(away, 0);
        until(() -> !texts(list, R.id.subject_text_content).isEmpty());
        list.getChildAt(0).findViewById(R.id.applaud_layout).performClick();
        // The cant_score tip is checked before any looper time passes. The score is then read
        // after 600 ms of clock and is still 0.
        assertEquals(a.getString(R.string.cant_score), ((TextView) away.findViewById(R.id.tips_name)).getText().toString());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(0, score(far));
    }

    private static int score(long id) {
        // Reads threads[0].posts[0].score from the /thread answer; any udid serves for this read.
        return server("/thread?id=" + id + "&udid=x").getAsJsonObject().getAsJsonArray("threads").get(0)
                .getAsJsonObject().getAsJsonArray("posts").get(0).getAsJsonObject().get("score").getAsInt();
    }

    @Test
    public void aSquareIsFavouritedThenUnfavourited() throws Exception {
        fix(31.2304, 121.4737);
        RegionNewsActivity a = open(31.2304, 121.4737, 1);
        // The title switches from its first text to the region's name once region 1's data has
        // arrived.
        until(() -> ((TextView) a.findViewById(R.id.title_name)).getText().toString().equals("Central Park"));
        String favorites = "/geo/favorite?udid=" + UDIDUtils.getUDID();
        // menu reopens the popup on every poll, so favorite_square is found once the rebuilt popup
        // shows it.
        until(() -> menu(a).findViewById(R.id.favorite_square).isShown());
        a.findViewById(R.id.favorite_square).performClick();
        until(() -> server(favorites).getAsJsonArray().size() == 1);
        // The one favourite held for this device is region 1, the id passed to open.
        assertEquals(1, server(favorites).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("region").get("id").getAsInt());

        // Once favourited, the popup offers unfavorite_square in place of favorite_square.
        until(() -> menu(a).findViewById(R.id.unfavorite_square).isShown());
        a.findViewById(R.id.unfavorite_square).performClick();
        until(() -> server(favorites).getAsJsonArray().size() == 0);
    }

    /** Opens the title menu (the popup sits in the content view) and returns the activity. */
    static Activity menu(Activity a) {
        // A popup from an earlier call is removed by taking its parent out of the grandparent, so
        // findViewById reaches only the new popup. This assumes that parent and grandparent exist
        // and that the grandparent is a ViewGroup.
        View old = a.findViewById(R.id.popup_layout);
        if (old != null) {
            ((ViewGroup) old.getParent().getParent()).removeView((View) old.getParent());
        }
        a.findViewById(R.id.title_menu).performClick();
        // Running the looper lets the popup's pending layout and posts finish before callers look
        // up its items.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * A favourite square named and cleared in the square: its title, its tile on the home map and
     * the location button's favourite follow (the map registers CustomNameTileUtils on the bus).
     */
    @Test
    public void aSquareIsNamedThenTheNameCleared() throws Exception {
        // the map names only squares with posts
        topic("name-other", 43.002, 116.002, "name me", 0);
        Config.setFirstInApp(true);
        // These flags are set before WorldPageActivity is built, so it starts with them in place.
        Config.setHasPlayedLocationPermissionGuide(true);
        Config.setHasPlayedMapGuide(true);
        fix(43.002, 116.002);
        // The map activity stays alive next to the square, so its location button and map view can
        // be watched for the name.
        WorldPageActivity map = Robolectric.buildActivity(WorldPageActivity.class).setup().get();
        RegionNewsActivity a = open(43.002, 116.002, 0);
        TextView title = a.findViewById(R.id.title_name);
        // The title's first text is kept, because clearing the name must bring exactly this text
        // back.
        String coordinates = title.getText().toString();
        until(() -> menu(a).findViewById(R.id.favorite_square).isShown());
        a.findViewById(R.id.favorite_square).performClick();
        View button = map.findViewById(R.id.location_button);
        // favourite returns null until the location button holds a child tagged with this square's
        // overview.
        until(() -> favourite(button, a.getOverview().getTile()) != null);
        menu(a).findViewById(R.id.rename_square).performClick();
        // The latest dialog is the rename dialog that rename_square just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.square_name_edit)).setText("Kanda Corner");
        dialog.findViewById(R.id.done).performClick();
        until(() -> title.getText().toString().equals("Kanda Corner"));
        // The overview is asked for by a tile key of latitude, longitude and zoom joined by
        // underscores, the same tile the square was opened with.
        String tile = "/geo/overview?udid=x&tile=43.002_116.002_L13";
        assertEquals("Kanda Corner", server(tile).getAsJsonArray().get(0).getAsJsonObject().get("customName").getAsString());
        assertEquals("Kanda Corner", favourite(button, a.getOverview().getTile()).getText().toString());
        View tiles = map.findViewById(R.id.map_view);
        // The map view is checked with the clock advancing in 50 ms steps, so delayed redraws of
        // the tiles come due.
        untilTimed(50, TimeUnit.MILLISECONDS, () -> shows(tiles, "Kanda Corner"));

        menu(a).findViewById(R.id.rename_square).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // clear then done removes the name: the server overview loses customName, and both the
        // title and the favourite go back to the coordinates.
        again.findViewById(R.id.clear).performClick();
        again.findViewById(R.id.done).performClick();
        until(() -> title.getText().toString().equals(coordinates));
        assertTrue(!server(tile).getAsJsonArray().get(0).getAsJsonObject().has("customName"));
        assertEquals(coordinates, favourite(button, a.getOverview().getTile()).getText().toString());
        untilTimed(50, TimeUnit.MILLISECONDS, () -> !shows(tiles, "Kanda Corner"));
    }

    /** The name on the location button's favourite of this tile (under root), or null. */
    private static TextView favourite(View root, Tile tile) {
        // The match is on the view's tag, an Overview whose tile equals the given one; its
        // float_text child carries the name.
        if (root.getTag() instanceof Overview && ((Overview) root.getTag()).getTile().equals(tile)) {
            return root.findViewById(R.id.float_text);
        }
        // The instanceof test in the condition keeps plain views out of the loop; the first match
        // found depth first is returned.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = favourite(((ViewGroup) root).getChildAt(i), tile);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aShareReachesTheShareServiceAndPostsTheShareScore() throws Exception {
        newDevice();
        fix(44.002, 116.002);
        RegionNewsActivity a = open(44.002, 116.002, 0);
        String profile = "/profile?udid=" + UDIDUtils.getUDID();
        // The score is read first, so the share's effect is measured as a difference of 2.
        int before = server(profile).getAsJsonObject().get("score").getAsInt();
        // without WeChat on the device its icon is off
        menu(a).findViewById(R.id.share_social).performClick();
        Dialog without = ShadowDialog.getLatestDialog();
        // The disabled icon shows the package is missing, before installWeChat runs.
        assertFalse(without.findViewById(R.id.share_wechat_icon).isEnabled());
        without.dismiss();
        installWeChat();
        menu(a).findViewById(R.id.share_social).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.share_wechat_icon).isEnabled());
        dialog.findViewById(R.id.share_wechat_icon).performClick();
        // The share starts an activity, and the test waits for it before checking it is an
        // ACTION_SEND whose text holds the square page's path.
        until(() -> Shadows.shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        Intent sent = Shadows.shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/static/square.html"));
        // Each share adds 2 to the device's profile score on the server.
        until(() -> server(profile).getAsJsonObject().get("score").getAsInt() == before + 2);
    }

    /** Shared to Weibo, a square goes with the share's picture. */
    @Test
    public void aSquareSharedToWeiboCarriesThePicture() throws Exception {
        // Installing a PackageInfo with this package name in the shadow package manager makes the
        // app see it as installed.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        Shadows.shadowOf(app().getPackageManager()).installPackage(weibo);
        fix(44.502, 116.502);
        RegionNewsActivity a = open(44.502, 116.502, 0);
        menu(a).findViewById(R.id.share_social).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weibo_icon).performClick();
        // Volley's ImageLoader hands the picture on after a delay
        untilTimed(50, TimeUnit.MILLISECONDS, () -> Shadows.shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        Intent sent = Shadows.shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        // EXTRA_STREAM carries the picture, and the intent is addressed to the installed package.
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aClusterOnTheMapListsTheRegionsTopics() throws Exception {
        // Both posts are in region 1 and only about a metre apart. The later post gets the larger
        // id, which the final assertion relies on.
        long first = topic("cluster-other", 31.2311, 121.4711, "by the pond", 1);
        long second = topic("cluster-other", 31.2312, 121.4712, "by the gate", 1);
        fix(31.2304, 121.4737);
        RegionNewsActivity a = open(31.2304, 121.4737, 1);
        MapFragment mapFragment = (MapFragment) a.getFragmentManager().findFragmentById(R.id.fragment_container);
        settle();
        // a tap on the cluster's marker (drawn at the GCJ-02 position of its first topic)
        LatLong gcj = MapUtils.toGcj02(new LatLong(31.2311, 121.4711));
        Point p = mapFragment.getMap().getProjection().toScreenLocation(new LatLng(gcj.latitude, gcj.longitude));
        View map = mapFragment.getView();
        // the marker comes after the server's answer and the clustering thread: tap until it opens
        until(() -> {
            // Each try taps 5 px above the projected point with a down and an up event, then
            // settles before checking.
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
            settle();
            // The tap has worked once a MarkerPagesFragment is added under its class name as tag.
            return a.getFragmentManager().findFragmentByTag(MarkerPagesFragment.class.getName()) != null;
        });
        View pages = a.findViewById(R.id.other_container);
        until(() -> texts(pages, R.id.subject_text_content).size() >= 2);
        List<String> listed = texts(pages, R.id.subject_text_content);
        assertTrue(listed.contains("by the pond") && listed.contains("by the gate"));
        // The newer topic ("by the gate", larger id) is listed above the older one.
        assertTrue(second > first && listed.indexOf("by the gate") < listed.indexOf("by the pond"));
    }

    @Test
    public void theMapsClusteringThreadsEndWhenIdle() throws Exception {
        // The threads alive before the square opens are kept, so only threads started afterwards
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        topic("cluster-other", 31.2313, 121.4713, "by the bench", 1);
        fix(31.2304, 121.4737);
        open(31.2304, 121.4737, 1);
        // First at least one new "pool-" thread must appear, then all such threads must end on
        // their own.
        until(() -> poolThreadsSince(before) > 0);
        until(() -> poolThreadsSince(before) == 0);
    }

    private static long poolThreadsSince(Set<Thread> before) {
        // Counts live threads missing from the snapshot whose name starts with "pool-", the prefix
        // of the default thread factory in java.util.concurrent.Executors.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("pool-")).count();
    }

    @Test
    public void aBonusInAnAnswerShowsTheCelebration() throws Exception {
        newDevice();
        String udid = UDIDUtils.getUDID();
        // three topics (3 points each) and an up vote from someone else (1) cross the 10 points
        // of a bonus, which the device's next answer carries
        long id = 0;
        // id ends as the last topic's id, the one voted up below.
        for (int i = 0; i < 3; i++) {
            id = topic(udid, 45.001, 116.001, "bonus " + i, 0);
        }
        send("PUT", "/topic/up", "{\"udid\":\"bonus-other\",\"id\":" + id + "}");
        fix(45.002, 116.002);
        RegionNewsActivity a = open(45.002, 116.002, 0);
        // The bonus shows as a BonusFragment in R.id.container.
        until(() -> a.getFragmentManager().findFragmentById(R.id.container) instanceof BonusFragment);
        ImageView stamp = a.findViewById(R.id.mark_imageview);
        // The stamp has loaded as a bitmap before the celebration is drawn.
        assertNotNull(((BitmapDrawable) stamp.getDrawable()).getBitmap());
        // drawn as the screen draws it, the snow falls for its 3 s and the celebration removes itself
        View screen = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so each draw covers the whole screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        untilTimed(50, TimeUnit.MILLISECONDS, () -> {
            // Drawing repeatedly while the clock advances runs the snow animation until the
            // fragment leaves the container.
            screen.draw(canvas);
            return !(a.getFragmentManager().findFragmentById(R.id.container) instanceof BonusFragment);
        });
    }

    /** A bonus held since the map (a push, or restored at start) shows once the square is in front. */
    @Test
    public void aHeldBonusShowsWhenTheSquareResumes() throws Exception {
        newDevice();
        String host = Backend.server().url();
        long now = System.currentTimeMillis();
        // The bonus points at two pictures on the local server and is valid from one second ago
        // until an hour (3600000 ms) ahead.
        BonusUtils.saveAndPostBonus(new Bonus(host + "/r/static/snow.png", host + "/r/static/stamp.png", now - 1000, now + 3600000));
        fix(45.502, 116.502);
        RegionNewsActivity a = open(45.502, 116.502, 0);
        until(() -> a.getFragmentManager().findFragmentById(R.id.container) instanceof BonusFragment);
    }

    /** With an unread message the badge sits on "More", right of Back: Back's tap still closes the square. */
    @Test
    public void withTheUnreadBadgeBackClosesTheSquare() throws Exception {
        // Another device comments on this device's topic, which gives this device an unread
        // message.
        comment("badge-other", 47.001, 116.001, topic(UDIDUtils.getUDID(), 47.001, 116.001, "ask", 0), "reply");
        fix(47.002, 116.002);
        RegionNewsActivity a = open(47.002, 116.002, 0);
        until(() -> a.findViewById(R.id.unread_message_num).isShown());
        View back = a.findViewById(R.id.title_back);
        // The menu, which carries the badge, starts right of Back's right edge.
        assertTrue(a.findViewById(R.id.title_menu).getLeft() > back.getRight());
        int[] pos = new int[2];
        back.getLocationInWindow(pos);
        // The tap is at the centre of Back in window coordinates.
        float x = pos[0] + back.getWidth() / 2f, y = pos[1] + back.getHeight() / 2f;
        View window = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Dispatching through the decor view lets whichever view is on top at that point take the
        // touch, as a real tap would.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    /** A shared link to a tile, in the form DataUtils.buildTileUrl builds, opens that tile's square. */
    @Test
    public void aTileLinkOpensItsSquare() throws Exception {
        topic("link-other", 46.001, 116.001, "seen by link", 0);
        // The coordinates given here differ from the link's point, so the link alone decides which
        // square opens.
        fix(46.502, 116.502);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/facade/tile?lat=46.002&lon=116.002&zoom=L13"));
        // The manifest must resolve the VIEW intent for this link to RegionNewsActivity.
        assertEquals(RegionNewsActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        RegionNewsActivity a = Robolectric.buildActivity(RegionNewsActivity.class, link).setup().get();
        RecyclerView recent = feed(a, 0);
        until(() -> !texts(recent, R.id.subject_text_content).isEmpty());
        assertEquals("seen by link", texts(recent, R.id.subject_text_content).get(0));
        // Only the one post at 46.001 is counted in the linked square.
        assertEquals("1", ((TextView) a.findViewById(R.id.posted_here_num)).getText().toString());
    }

    /** The title menu's QR card shows a code that scans to the square's link; back closes it. */
    @Test
    public void theQrCardScansToTheSquaresLink() throws Exception {
        fix(31.2304, 121.4737);
        RegionNewsActivity a = open(31.2304, 121.4737, 1);
        // The QR link is built from the overview, so the test waits for it to load.
        until(() -> a.getOverview() != null);
        menu(a).findViewById(R.id.share_qr).performClick();
        ShadowLooper.idleMainLooper();
        Fragment card = a.getFragmentManager().findFragmentById(R.id.other_container);
        assertTrue(card instanceof ShareQRFragment);
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.getView().findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        // The QR pixels are copied into an int array, since ZXing's RGBLuminanceSource takes
        // packed ARGB ints.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // the link DataUtils.buildTileUrl makes of Central Park's tile (as the server's overview has it) and region
        LatLong point = a.getOverview().getTile().getLatLong();
        // The zoom is L14, taken from the overview's tile rather than the L13 the intent carried,
        // and the region id 1 is appended.
        assertEquals("http://share.example/facade/tile?lat=" + point.latitude + "&lon=" + point.longitude + "&zoom=L14&regionId=1",
                new MultiFormatReader().decode(image).getText());

        // the back key closes the card, and the square stays
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The card is gone, the square is not finishing and no other activity was started.
        assertNull(a.getFragmentManager().findFragmentById(R.id.other_container));
        assertFalse(a.isFinishing());
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
    }

    /**
     * The current square's guide shows the first time a square opens with its overview, not again
     * (the other tests open squares without one, so no guide comes up).
     */
    @Test
    public void theCurrentSquaresGuideShowsOnce() throws Exception {
        fix(47.002, 116.002);
        // This first square is opened only to obtain a loaded overview.
        RegionNewsActivity loaded = open(47.002, 116.002, 0);
        until(() -> loaded.getOverview() != null);
        // as TileView.openSquare opens a square whose overview the map has
        Intent intent = square(47.002, 116.002, 0).putExtra("overview", loaded.getOverview());
        RegionNewsActivity first = Robolectric.buildActivity(RegionNewsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The guide is shown in other_container on the first such open.
        assertTrue(first.getFragmentManager().findFragmentById(R.id.other_container) instanceof CurrentSquareGuideFragment);

        // The same intent a second time shows no guide.
        RegionNewsActivity second = Robolectric.buildActivity(RegionNewsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(second.getFragmentManager().findFragmentById(R.id.other_container));
    }
}
