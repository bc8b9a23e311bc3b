/*
 * Exercises the topic page. Tests open it from a square's feed or by thread id alone, then page
 * comments, comment, vote, report, delete, share, view pictures and videos full screen and check
 * layout details. Topics are created on the server first with topic or sendMedia. open then
 * fetches the thread and passes the same extras a feed card does. loaded, text, more, tap and
 * surfaceCreated drive the page, and Events records EventBus events for the assertions. Most tests
 * call at first so the app knows its square before the page opens; the comment test without a fix
 * skips it on purpose.
 */
package com.lorrarex.doraemon.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.ImageDetailActivity;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.SubjectDetailActivity;
import com.lorrarex.doraemon.activity.VideoDetailActivity;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.SendAndDeleteSubjectType;
import com.lorrarex.doraemon.api.model.request.SendSubjectRequest;
import com.lorrarex.doraemon.api.model.request.UploadMediaType;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.SendSubjectResponse;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.NetworkImageView;
import com.lorrarex.doraemon.customview.PhotoView;
import com.lorrarex.doraemon.customview.ScrollMiddleLayout;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.PostCommentEvent;
import com.lorrarex.doraemon.event.ScoreEvent;
import com.lorrarex.doraemon.fragment.guide.FeedDetailGuideFragment;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.stub.Backend;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * The topic page (SubjectDetailActivity) against the backend stand-in, opened with the extras a
 * square's card (SubjectAdapter) or a push (ThreadDetailPushUriProcessor) puts in.
 */
public class SubjectDetailTest extends AppTest {

    /** A topic of this device with a picture or a video, sent as the app sends one. */
    static long sendMedia(double lat, double lon, UploadMediaType type, File file) {
        // The request carries the position, the fixed text "media", this device's udid, the local
        // file and its media type, and is sent with type TOPIC.
        SendSubjectRequest request = new SendSubjectRequest.Builder().setLatLong(new LatLong(lat, lon)).setText("media")
                .setUdid(UDIDUtils.getUDID()).setMediaPath(file.getPath()).setUploadMediaType(type)
                .setSendAndDeleteSubjectType(SendAndDeleteSubjectType.TOPIC).build();
        // call hands the callback to DataClient.sendSubject and returns its response. The id
        // returned is the post's, and the tests open it as the thread id.
        return AppTest.<SendSubjectResponse>call(a -> DataClient.sendSubject(request, a)).getPost().getId();
    }

    /** The device's position, once the app knows its square. */
    static void at(double lat, double lon) {
        fix(lat, lon);
        until(() -> EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class) != null);
    }

    /** Opens the topic as a card of a square's feed does (SubjectAdapter). */
    static SubjectDetailActivity open(long id) {
        // The thread is read as the server returns it for this device's udid, so isMine and
        // isCommentByMe reflect this device.
        JsonObject threads = server("/thread?id=" + id + "&udid=" + UDIDUtils.getUDID()).getAsJsonObject();
        Subject subject = new Gson().fromJson(threads.getAsJsonArray("threads").get(0), Subject.class);
        Intent intent = new Intent(app(), SubjectDetailActivity.class);
        intent.putExtra("meta", subject.getMeta());
        intent.putExtra("post", subject.getPosts().get(0));
        // The tile is the L13 square of the topic's stored location, not of the device's position.
        intent.putExtra("tile", new Tile(subject.getMeta().getLocation(), ZoomType.L13));
        intent.putExtra("isMine", subject.getPosts().get(0).isMine());
        intent.putExtra("commentByMe", subject.getPosts().get(0).isCommentByMe());
        return Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
    }

    /** The topic's list once it holds the given number of rows (topic, comments, footer). */
    static RecyclerView loaded(SubjectDetailActivity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.comment_recyclerview);
        // Rows count the topic, each loaded comment and the footer, so a topic with no comments
        // loads as 2 rows.
        until(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    static String text(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Position 0 is the topic itself, whose text sits in R.id.subject; every other row is a
        // comment with R.id.comment_text.
        return ((TextView) holder.itemView.findViewById(position == 0 ? R.id.subject : R.id.comment_text)).getText().toString();
    }

    /** Clicks the more-menu item with the given text. */
    static void more(SubjectDetailActivity activity, int item) {
        activity.findViewById(R.id.title_menu).performClick();
        // The menu is a PopupWindow, found through the application as the most recent one shown.
        PopupWindow popup = Shadows.shadowOf((android.app.Application) app()).getLatestPopupWindow();
        ViewGroup menu = (ViewGroup) popup.getContentView();
        // Items are matched by their full text against the string resource item, and the first
        // match is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView v = (TextView) menu.getChildAt(i);
            if (v.getText().toString().equals(activity.getString(item))) {
                v.performClick();
                return;
            }
        }
        // Reached only when no child carries that text; the test fails naming the item.
        throw new AssertionError("no menu item " + activity.getString(item));
    }

    /**
     * Collects the events a test registers for, in arrival order. greenrobot's EventBus routes
     * each posted event to the onEvent method whose parameter type matches it.
     */
    public static class Events {
        final List<Object> seen = new ArrayList<>();

        public void onEvent(DeleteSubjectEvent e) {
            seen.add(e);
        }

        public void onEvent(ScoreEvent e) {
            seen.add(e);
        }

        public void onEvent(PostCommentEvent e) {
            seen.add(e);
        }
    }

    @Test
    public void commentsAreListedAndOlderOnesPaged() throws Exception {
        at(31.10, 121.10);
        // Written by other-a, so the page does not treat the topic as this device's own.
        long id = topic("other-a", 31.10, 121.10, "topic", 0);
        // 25 comments, c1 to c25, from a second device.
        for (int i = 1; i <= 25; i++) comment("other-b", 31.10, 121.10, id, "c" + i);
        SubjectDetailActivity activity = open(id);
        // 22 rows: the topic, the newest 20 comments (c6 to c25) and the footer, so row 1 holds
        // c6.
        RecyclerView list = loaded(activity, 22);
        assertEquals("topic", text(list, 0));
        assertEquals("c6", text(list, 1));

        // The history entry on the topic row loads the older comments: 1 + 25 + 1 = 27 rows, with
        // c1 first. The entry then hides because nothing older remains.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_history_layout).performClick();
        until(() -> list.getAdapter().getItemCount() == 27);
        assertEquals("c1", text(list, 1));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_history_layout).getVisibility());
    }

    /**
     * Types into the comment box and presses send. The result arrives later, so callers wait on
     * the list or on the server.
     */
    static void comment(SubjectDetailActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.comment_edit)).setText(text);
        activity.findViewById(R.id.post_btn).performClick();
    }

    static int comments(long id) {
        // Counts the thread's comments on the server; limit 50 is above any count these tests
        // reach.
        return server("/threadchat/" + id + "?udid=x&limit=50").getAsJsonObject().getAsJsonArray("posts").size();
    }

    @Test
    public void aCommentReachesTheServerAndRaisesTheCount() throws Exception {
        at(30.20, 120.00);
        long id = topic("other-a", 30.20, 120.00, "topic", 0);
        // Registered before the page opens, so the PostCommentEvent from the send is caught.
        Events events = new Events();
        EventBus.getDefault().register(events);
        SubjectDetailActivity activity = open(id);
        RecyclerView list = loaded(activity, 2);

        // The surrounding spaces are trimmed, and the server stores "hello".
        comment(activity, "  hello  ");
        // The 2 rows (topic and footer) become 3 with the new comment.
        until(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("hello", server("/threadchat/" + id + "?udid=x").getAsJsonObject().getAsJsonArray("posts")
                .get(0).getAsJsonObject().get("text").getAsString());
        // comment_num on the page now counts the new comment.
        assertEquals("1", ((TextView) activity.findViewById(R.id.comment_num)).getText().toString());
        assertEquals("hello", text(list, 1));
        assertEquals(id, ((PostCommentEvent) events.seen.get(0)).getThreadId());
    }

    @Test
    public void commentsAreHeldToTheSquareAndTo500Characters() throws Exception {
        // The device is at 30.30 while both topics are at 28.90, outside its square.
        at(30.30, 120.00);
        long foreign = topic("other-a", 28.90, 120.00, "elsewhere", 0);
        SubjectDetailActivity activity = open(foreign);
        loaded(activity, 2);
        // A comment on another device's topic in another square is refused and never reaches the
        // server.
        comment(activity, "no");
        long mine = topic(UDIDUtils.getUDID(), 28.90, 120.00, "my own elsewhere", 0);
        SubjectDetailActivity own = open(mine);
        loaded(own, 2);
        // On the device's own topic in another square, 501 characters are refused and exactly 500
        // pass.
        comment(own, "x".repeat(501));
        comment(own, "y".repeat(500));
        until(() -> comments(mine) == 1);
        assertEquals(500, server("/threadchat/" + mine + "?udid=x").getAsJsonObject().getAsJsonArray("posts")
                .get(0).getAsJsonObject().get("text").getAsString().length());
        // Checked after the wait above, by which time the refused comment would have arrived had
        // it been sent.
        assertEquals(0, comments(foreign));
    }

    @Test
    public void theOwnersCommentBeforeAnyLocationFixWaitsForTheLocation() throws Exception {
        // There is no at() call, so no location event has been posted when this test starts.
        assertNull(EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class));
        long mine = topic(UDIDUtils.getUDID(), 29.30, 120.00, "mine", 0);
        SubjectDetailActivity own = open(mine);
        loaded(own, 2);
        comment(own, "early");
        // The toast is posted to the main looper and runs before the check.
        ShadowLooper.idleMainLooper();
        // Without a location, the owner's comment is held with a loading toast and nothing reaches
        // the server.
        assertEquals(own.getString(R.string.location_toast_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(0, comments(mine));
    }

    @Test
    public void aVoteOnTheTopicReachesTheServer() throws Exception {
        at(30.40, 120.00);
        long id = topic("other-a", 30.40, 120.00, "vote me", 0);
        Events events = new Events();
        EventBus.getDefault().register(events);
        SubjectDetailActivity activity = open(id);
        RecyclerView list = loaded(activity, 2);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        // applaud is the vote button on the topic row.
        header.findViewById(R.id.applaud).performClick();
        // The ScoreEvent after the vote marks its end. By then the server's score and the row's
        // count are both 1.
        until(() -> !events.seen.isEmpty());
        assertEquals(1, server("/thread?id=" + id + "&udid=x").getAsJsonObject().getAsJsonArray("threads").get(0)
                .getAsJsonObject().getAsJsonArray("posts").get(0).getAsJsonObject().get("score").getAsInt());
        assertEquals("1", ((TextView) header.findViewById(R.id.applaud_num)).getText().toString());
        assertTrue(events.seen.get(0) instanceof ScoreEvent);
    }

    @Test
    public void aRemovedThreadShowsGone() throws Exception {
        at(30.50, 120.00);
        long id = topic("other-a", 30.50, 120.00, "soon gone", 0);
        // The topic is removed on the server by its author before the page opens, so the page
        // finds it missing while loading.
        send("DELETE", "/topic/" + id + "?udid=other-a", null);
        Events events = new Events();
        EventBus.getDefault().register(events);
        Intent intent = new Intent(app(), SubjectDetailActivity.class);
        // Only the thread id and tile are passed, as a push opens the page, so the page has to
        // fetch the topic itself.
        intent.putExtra("threadId", id);
        intent.putExtra("tile", new Tile(new LatLong(30.50, 120.00), ZoomType.L13));
        SubjectDetailActivity activity = Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
        // For the missing topic the page posts DeleteSubjectEvent, shows subject_not_exist and
        // disables the more menu.
        until(() -> !events.seen.isEmpty());
        assertEquals(id, ((DeleteSubjectEvent) events.seen.get(0)).getSubjectId());
        assertEquals(activity.getString(R.string.subject_not_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.title_menu).isEnabled());
    }

    /** Files saved to the app's folder (pictures gege_*.jpg, videos *.mp4). */
    static int saved(String suffix) {
        // File.list returns null when the folder is not a directory or cannot be read, and that
        // counts as 0.
        String[] names = new File(FileUtils.appDir).list((dir, name) -> name.endsWith(suffix));
        return names == null ? 0 : names.length;
    }

    /** A single or double tap in the middle of the view, then the double-tap timeout. */
    static void tap(View view, int taps) {
        // The touch point is the view's centre in its own coordinates.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Uptime is used because in Robolectric both MotionEvent times and the looper clock run on
        // it.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            // A 100 ms gap keeps two taps inside the double-tap window, and the clock advances so
            // the next tap gets a later time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            t = SystemClock.uptimeMillis();
        }
        // A full second after the last tap lets any pending single-tap confirmation fire, so one
        // tap counts as a tap rather than the start of a double tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aPictureOpensFullScreenAndIsSaved() throws Exception {
        at(30.60, 120.00);
        File png = new File(app().getCacheDir(), "pic.png");
        // A 40x30 red PNG becomes the topic's picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long id = sendMedia(30.60, 120.00, UploadMediaType.PIC, png);
        SubjectDetailActivity activity = open(id);
        // subject_replies_image_view shows the topic's picture and opens it full screen when
        // clicked.
        View photo = activity.findViewById(R.id.subject_replies_image_view);
        photo.performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());

        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        TextView save = detail.findViewById(R.id.save_photo);
        // The save button is waited on until it has a click listener.
        until(save::hasOnClickListeners);
        int before = saved(".jpg");
        save.performClick();
        // Saving changes the button text to saved_photo and adds one .jpg to the app folder.
        until(() -> save.getText().toString().equals(detail.getString(R.string.saved_photo)));
        assertEquals(before + 1, saved(".jpg"));

        PhotoView view = detail.findViewById(R.id.detail_photo_view);
        float[] matrix = new float[9];
        tap(view, 2);
        view.getImageMatrix().getValues(matrix);
        // matrix[0] is the horizontal scale of the image matrix after the first double tap.
        float zoomed = matrix[0];
        tap(view, 2);
        view.getImageMatrix().getValues(matrix);
        // A second double tap halves the scale: for example, a zoomed scale of 2.0 goes back to
        // 1.0.
        assertEquals(zoomed / 2, matrix[0], 0.001f);
        tap(view, 1);
        // A single tap closes the full-screen page.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aSmallerCopyInTheCacheStaysUpWhileThePictureLoads() throws Exception {
        File png = new File(app().getCacheDir(), "small.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 40x30 bitmap; only the identity of the cached Bitmap is checked.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long id = sendMedia(30.65, 120.00, UploadMediaType.PIC, png);
        String url = new Gson().fromJson(server("/thread?id=" + id + "&udid=x").getAsJsonObject().getAsJsonArray("threads")
                .get(0), Subject.class).getPosts().get(0).getMedias().get(0).getMediaUrl();
        NetworkImageView small = new NetworkImageView(app());
        boolean[] loaded = {false};
        // A width and height of 0 ask for the picture without a target size, and the callback
        // marks that it has arrived.
        DoraemonImageLoader.getInstance().display(url, small, R.drawable.default_image, 0, 0, () -> loaded[0] = true);
        untilTimed(20, TimeUnit.MILLISECONDS, () -> loaded[0]);
        NetworkImageView large = new NetworkImageView(app());
        large.setErrorImageResId(R.drawable.default_image);
        // The 20x15 request on a second view shows the same Bitmap object the first view holds,
        // which assertSame checks by identity.
        DoraemonImageLoader.getInstance().display(url, large, R.drawable.default_image, 20, 15);
        assertSame(((BitmapDrawable) small.getDrawable()).getBitmap(), ((BitmapDrawable) large.getDrawable()).getBitmap());
    }

    /** Plays through the player's prepared call, which the platform posts after prepare() returns. */
    static void surfaceCreated(SurfaceView surface, List<MediaPlayer> players) {
        // Tells every callback registered on the fake holder that the surface exists, as the
        // platform does when the view gets its surface.
        for (SurfaceHolder.Callback c : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        // The newest player is the one the surface just set up, and its prepared listener runs
        // here.
        Shadows.shadowOf(players.get(players.size() - 1)).invokePreparedListener();
    }

    /** The test video, copied where the app can read it. */
    static File clip() throws Exception {
        File mp4 = new File(app().getCacheDir(), "clip.mp4");
        // Read from the test resources next to this class; REPLACE_EXISTING lets a later call
        // overwrite the earlier copy.
        try (InputStream in = SubjectDetailTest.class.getResourceAsStream("clip.mp4")) {
            Files.copy(in, mp4.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return mp4;
    }

    @Test
    public void aVideoIsDownloadedPlaysAndContinuesFullScreen() throws Exception {
        at(30.70, 120.00);
        File mp4 = clip();
        long id = sendMedia(30.70, 120.00, UploadMediaType.VIDEO, mp4);
        // Every source reports a duration of 8000 ms and a preparation delay of 0 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Players are collected in creation order: index 0 is the page's preview and index 1 the
        // full-screen player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SubjectDetailActivity activity = open(id);
        View play = activity.findViewById(R.id.play);
        // The image loader hands its answers on in batches 100 ms later: let the clock run.
        untilTimed(20, TimeUnit.MILLISECONDS, () -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        until(() -> activity.findViewById(R.id.video_preview_surface_view) != null);
        SurfaceView surface = activity.findViewById(R.id.video_preview_surface_view);
        surfaceCreated(surface, players);
        assertTrue(players.get(0).isPlaying());
        // Two seconds of playback in the preview.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        surface.performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The full-screen page gets the downloaded file, whose length matches the clip that was
        // sent.
        assertEquals(mp4.length(), new File(intent.getStringExtra("local_video_path")).length());
        VideoDetailActivity full = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        surfaceCreated((SurfaceView) ((ViewGroup) full.findViewById(R.id.feed_detail_video)).getChildAt(0), players);
        assertTrue(players.get(1).isPlaying());
        ShadowLooper.idleMainLooper();
        // The full-screen player carries on at 2000 ms, where the preview stopped.
        assertEquals(2000, players.get(1).getCurrentPosition());
        int before = saved(".mp4");
        full.findViewById(R.id.save_video).performClick();
        // Saving adds one more .mp4 to the app folder.
        assertEquals(before + 1, saved(".mp4"));
    }

    @Test
    public void aVideoThatFailsToDownloadOffersPlayAgain() throws Exception {
        at(30.75, 120.00);
        SubjectDetailActivity activity = open(sendMedia(30.75, 120.00, UploadMediaType.VIDEO, clip()));
        View play = activity.findViewById(R.id.play);
        untilTimed(20, TimeUnit.MILLISECONDS, () -> play.getVisibility() == View.VISIBLE);
        // Set only around the click and reset in finally, so later tests reach a working server.
        Backend.server().failing = true;
        try {
            play.performClick();
            // The play button comes back after the failed download.
            until(() -> play.getVisibility() == View.VISIBLE);
        } finally {
            Backend.server().failing = false;
        }
        assertEquals(activity.getString(R.string.down_video_fail), ShadowToast.getTextOfLatestToast());
    }

    static long reports(long id) {
        // A report matches when its text holds "id": followed by the id and then a comma or a
        // closing brace, so id 12 does not count a report of id 123.
        return ((List<?>) Backend.server().reports).stream().filter(r -> r.toString().matches(".*\"id\":" + id + "[,}].*")).count();
    }

    @Test
    public void reportAndDeleteReachTheServer() throws Exception {
        at(30.80, 120.00);
        long other = topic("other-a", 30.80, 120.00, "report me", 0);
        SubjectDetailActivity activity = open(other);
        loaded(activity, 2);
        more(activity, R.string.more_report);
        until(() -> reports(other) == 1);
        // Cleared so the wait below sees only the toast from the repeated report.
        ShadowToast.reset();
        more(activity, R.string.more_report);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The repeated report is answered with a toast and is not stored a second time.
        assertEquals(1, reports(other));

        long mine = topic(UDIDUtils.getUDID(), 30.80, 120.00, "delete me", 0);
        Events events = new Events();
        // Registered before the own topic opens, to catch DeleteSubjectEvent.
        EventBus.getDefault().register(events);
        SubjectDetailActivity own = open(mine);
        loaded(own, 2);
        more(own, R.string.more_delete);
        until(own::isFinishing);
        assertEquals(mine, ((DeleteSubjectEvent) events.seen.get(0)).getSubjectId());
        // The deleted topic is gone from the server.
        assertEquals(0, server("/thread?id=" + mine + "&udid=x").getAsJsonObject().getAsJsonArray("threads").size());
    }

    @Test
    public void theMoreMenuSharesTheThreadAndCopiesItsText() throws Exception {
        at(30.90, 120.00);
        long id = topic("other-a", 30.90, 120.00, "copy me", 0);
        SubjectDetailActivity activity = open(id);
        loaded(activity, 2);
        more(activity, R.string.copy_to_clipboard);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // copy_to_clipboard puts the topic's text in the primary clip's first item.
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        more(activity, R.string.more_share);
        // Share opens a dialog, and its SMS icon starts the messaging activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_sms_icon).performClick();
        // The SMS intent is read from the application's started activities, not from the topic
        // page's.
        ShadowApplication shadowApp = Shadows.shadowOf((android.app.Application) app());
        Intent[] sent = new Intent[1];
        until(() -> (sent[0] = shadowApp.getNextStartedActivity()) != null);
        String text = sent[0].getStringExtra("sms_body");
        JsonObject info = server("/shareThread?target=SMS&threadId=" + id).getAsJsonObject();
        // sms_body must include the link the server gives for sharing this thread by SMS.
        assertTrue(text, text.contains(info.get("url").getAsString()));
    }

    @Test
    public void theTitleIsBelowTheStatusBarAndTheLocationLabelOpensTheSquare() throws Exception {
        at(29.10, 120.00);
        long id = topic("other-a", 29.10, 120.00, "where", 0);
        // Marking the guide as seen keeps the guide fragment from covering the page.
        Config.setHasPlayedDetailGuide(true);
        SubjectDetailActivity activity = open(id);
        // The title bar and a banner start below the tinted status bar (24 px here).
        int[] pos = new int[2];
        activity.findViewById(R.id.detail_title_bar).getLocationInWindow(pos);
        // 24 px is the status bar height in this test configuration, so the title bar starts right
        // below it.
        assertEquals(24, pos[1]);
        // WarnToast adds a banner whose background, tips_bg, must start at the same height.
        WarnToast.show(activity, R.string.cant_comment);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tips_bg).getLocationInWindow(pos);
        assertEquals(24, pos[1]);
        // Touching the comment field closes the sheet over the map. Back in the middle, the label
        // shows whole: a tap on its lower edge, through the window, reaches it.
        tap(activity.findViewById(R.id.comment_edit), 1);
        ((ScrollMiddleLayout) activity.findViewById(R.id.scroll_down_layout)).scrollToMiddle();
        TextView label = activity.findViewById(R.id.location_view);
        untilTimed(50, TimeUnit.MILLISECONDS, label::isShown);
        label.getLocationInWindow(pos);
        // The point is the label's horizontal middle on its last pixel row, in window coordinates.
        // The decor view routes the tap to whatever view lies on top there.
        float x = pos[0] + label.getWidth() / 2f, y = pos[1] + label.getHeight() - 1;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RegionNewsActivity.class.getName(), intent.getComponent().getClassName());
        // The label opens the L13 square of the topic's location.
        assertEquals(new Tile(new LatLong(29.10, 120.00), ZoomType.L13), intent.getSerializableExtra("tile"));
    }

    @Test
    public void theGuideShowsOnce() throws Exception {
        at(29.20, 120.00);
        long id = topic("other-a", 29.20, 120.00, "guide", 0);
        SubjectDetailActivity first = open(id);
        // Idling runs the pending fragment transaction so the guide can be found.
        ShadowLooper.idleMainLooper();
        // The first page shows the guide in other_container; the second page finds it already seen
        // and adds nothing.
        assertTrue(first.getFragmentManager().findFragmentById(R.id.other_container) instanceof FeedDetailGuideFragment);
        SubjectDetailActivity second = open(id);
        ShadowLooper.idleMainLooper();
        assertNull(second.getFragmentManager().findFragmentById(R.id.other_container));
    }
}
