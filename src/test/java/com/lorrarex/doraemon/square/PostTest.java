/*
 * Tests posting from a square's RegionNewsActivity: plain text, text started from a tag card,
 * photos, refusal outside the square, and the local draft row that turns into a FAILED card with
 * retry, delete, an expiry alarm and restore on startup. Each test fixes the location at its own
 * latitude, so every square's server state is separate, then waits for the recent feed before
 * posting through post(), picture() or failedPost(). Results are checked on both sides: in the
 * feed's rows and in the server's thread endpoints or the local database. Send failures are
 * produced by setting the test backend's failing flag, which failedPost() always resets.
 */
package com.lorrarex.doraemon.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.customview.PostSubjectItemView;
import com.lorrarex.doraemon.customview.PostTagItemView;
import com.lorrarex.doraemon.db.DatabaseManager;
import com.lorrarex.doraemon.db.greendao.PostSubject;
import com.lorrarex.doraemon.event.TakePictureEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.manager.RepostSubjectManager;
import com.lorrarex.doraemon.stub.Backend;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SendFailedMessageExpireManager;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/** Posting in a square: the "+" of RegionNewsActivity, the local draft row, upload and retry. */
public class PostTest extends AppTest {

    /** Send states and expiry alarms live in memory; a new test is a new process (ids start again). */
    @Before
    public void forgetSendStates() throws Exception {
        // The manager is a singleton, so the per-id send states from a previous test would
        // otherwise still be in it.
        RepostSubjectManager.getInstance().clearStates();
        // The field is read with get(null), so it is a static List; clearing it in place empties
        // the same list object the manager keeps using.
        Field scheduled = SendFailedMessageExpireManager.class.getDeclaredField("sentFailedIds");
        scheduled.setAccessible(true);
        ((List<?>) scheduled.get(null)).clear();
    }

    /** Opens the post form with "+" and sends this text. */
    static void post(RegionNewsActivity a, String text) {
        a.findViewById(R.id.add).performClick();
        // The form exists only after "+" is handled, so this waits for its post button before
        // typing; the send itself is not awaited.
        until(() -> a.findViewById(R.id.post_btn) != null);
        ((EditText) a.findViewById(R.id.editText)).setText(text);
        a.findViewById(R.id.post_btn).performClick();
    }

    @Test
    public void aTextPostAppearsInTheFeedAndOnTheServer() throws Exception {
        fix(51.002, 116.002);
        RegionNewsActivity a = SquareTest.open(51.002, 116.002, 0);
        RecyclerView recent = SquareTest.feed(a, 0);
        until(() -> recent.getAdapter().getItemCount() > 0);
        // over 500 characters is refused, and nothing is kept
        post(a, new String(new char[501]).replace('\0', 'x'));
        assertEquals(a.getString(R.string.cant_post_too_long), ((TextView) a.findViewById(R.id.tips_name)).getText().toString());
        // A refused post writes no draft row, and the form stays open, so the next line can reuse
        // the same field.
        assertTrue(DatabaseManager.getInstance().getPostSubjects().isEmpty());
        ((EditText) a.findViewById(R.id.editText)).setText("hello square");
        a.findViewById(R.id.post_btn).performClick();
        until(() -> SquareTest.texts(recent, R.id.subject_text_content).contains("hello square"));
        // the sending card has become the posted card, and the server holds it as this device's
        assertTrue(SquareTest.texts(recent, R.id.subject_note).isEmpty());
        // The tile key is latitude_longitude_L13, and /thread/my lists only this device's threads,
        // so the first post of the first thread must be the text just sent.
        JsonObject mine = server("/thread/my?tile=51.002_116.002_L13&udid=" + UDIDUtils.getUDID()).getAsJsonObject();
        assertEquals("hello square", mine.getAsJsonArray("threads").get(0).getAsJsonObject()
                .getAsJsonArray("posts").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void aPostFromTheFeedsTagCardCarriesTheTag() throws Exception {
        fix(59.002, 116.002);
        RegionNewsActivity a = SquareTest.open(59.002, 116.002, 0);
        RecyclerView recent = SquareTest.feed(a, 0);
        // the only running tag of the seed is the one the empty square's feed promotes
        until(() -> recent.getChildAt(0) instanceof PostTagItemView);
        View card = recent.getChildAt(0);
        assertEquals(List.of("Lunch spots"), SquareTest.texts(card, R.id.topic_name));
        card.findViewById(R.id.post).performClick();
        until(() -> a.findViewById(R.id.post_btn) != null);
        EditText text = a.findViewById(R.id.editText);
        // Opening the form from the tag card prefills the tag as "#title#".
        assertEquals("#Lunch spots#", text.getText().toString());
        text.append("soup by the bridge");
        a.findViewById(R.id.post_btn).performClick();
        // the square's newest thread is the text without the prefix, filed under the tag
        String square = "/thread/recent?udid=x&tile=59.002_116.002_L13";
        until(() -> server(square).getAsJsonObject().getAsJsonArray("threads").size() == 1);
        JsonObject thread = server(square).getAsJsonObject().getAsJsonArray("threads").get(0).getAsJsonObject();
        assertEquals("soup by the bridge", thread.getAsJsonArray("posts").get(0).getAsJsonObject().get("text").getAsString());
        // The thread's meta must carry exactly this tag list, with the seed tag's id and title.
        assertEquals("[{\"id\":1,\"title\":\"Lunch spots\"}]", thread.getAsJsonObject("meta").getAsJsonArray("tags").toString());
    }

    @Test
    public void aCharacterDeletedInsideTheTagPrefixLeavesThePostedTextWhole() throws Exception {
        fix(59.502, 116.002);
        RegionNewsActivity a = SquareTest.open(59.502, 116.002, 0);
        RecyclerView recent = SquareTest.feed(a, 0);
        until(() -> recent.getChildAt(0) instanceof PostTagItemView);
        recent.getChildAt(0).findViewById(R.id.post).performClick();
        until(() -> a.findViewById(R.id.post_btn) != null);
        EditText text = a.findViewById(R.id.editText);
        text.append("soup by the bridge");
        // delete(2, 3) would remove the 'u' of "Lunch", yet the field still reads the whole prefix
        // afterwards, so an edit inside the prefix does not stick and the posted text loses the
        // prefix intact.
        text.getText().delete(2, 3);
        assertEquals("#Lunch spots#soup by the bridge", text.getText().toString());
        a.findViewById(R.id.post_btn).performClick();
        String square = "/thread/recent?udid=x&tile=59.502_116.002_L13";
        until(() -> server(square).getAsJsonObject().getAsJsonArray("threads").size() == 1);
        assertEquals("soup by the bridge", server(square).getAsJsonObject().getAsJsonArray("threads").get(0)
                .getAsJsonObject().getAsJsonArray("posts").get(0).getAsJsonObject().get("text").getAsString());
    }

    private static int kept() {
        // list() returns null when the photo directory does not exist yet, which counts as 0
        // files.
        String[] files = new File(FileUtils.photoDir).list();
        return files == null ? 0 : files.length;
    }

    /** Opens the post form with "+" and puts in what the camera's filter screen hands over: a red picture. */
    private static void picture(RegionNewsActivity a) throws Exception {
        a.findViewById(R.id.add).performClick();
        until(() -> a.findViewById(R.id.post_btn) != null);
        // Writes a 64x48 plain red JPEG at quality 90 to the cache directory and hands its path to
        // the form as both paths of the event, as the filter screen would.
        File filtered = new File(FileUtils.getCacheDir(), "filtered.jpg");
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(filtered)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EventBus.getDefault().post(new TakePictureEvent(filtered.getPath(), filtered.getPath()));
        // The photo area becomes visible only once the event has been handled, so later steps can
        // rely on the picture being attached.
        until(() -> a.findViewById(R.id.photo_layout).isShown());
    }

    @Test
    public void aPhotoPostUploadsTheFileAndTheCardShowsTheServedImage() throws Exception {
        fix(52.002, 116.002);
        RegionNewsActivity a = SquareTest.open(52.002, 116.002, 0);
        RecyclerView recent = SquareTest.feed(a, 0);
        until(() -> recent.getAdapter().getItemCount() > 0);
        picture(a);
        ((EditText) a.findViewById(R.id.editText)).setText("a red wall");
        // The photo folder is counted before sending, so the later check expects exactly one new
        // file from this post.
        int kept = kept();
        a.findViewById(R.id.post_btn).performClick();
        until(() -> SquareTest.texts(recent, R.id.subject_image_note).contains("a red wall"));
        // The newest thread in this tile must have one PIC media item whose URL points at the test
        // backend's /media/ path.
        JsonObject media = newest("52.002_116.002_L13").getAsJsonArray("media").get(0).getAsJsonObject();
        assertEquals("PIC", media.get("type").getAsString());
        assertTrue(media.get("url").getAsString().startsWith(Backend.server().url() + "/media/"));
        // with keep-photo on (the default) a copy goes to the camera folder
        until(() -> kept() == kept + 1);
        // the card loads the picture the server serves
        ImageView image = recent.getChildAt(0).findViewById(R.id.subject_image_content);
        // A width of 64 matches the uploaded bitmap, which tells the served picture apart from any
        // placeholder drawable.
        untilTimed(50, TimeUnit.MILLISECONDS, () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel (32, 24) of the 64x48 image must still be mostly red: red above 200 and
        // green below 60, which leaves room for JPEG loss.
        assertTrue(Color.red(shown.getPixel(32, 24)) > 200 && Color.green(shown.getPixel(32, 24)) < 60);
    }

    @Test
    public void aPostOutsideTheCurrentSquareIsRefused() throws Exception {
        fix(54.002, 116.002);
        // The device is fixed at 54.002 but the square opened is at 55.002, so the device is
        // outside the square being shown.
        RegionNewsActivity a = SquareTest.open(55.002, 116.002, 0);
        until(() -> SquareTest.feed(a, 0).getAdapter().getItemCount() > 0);
        a.findViewById(R.id.add).performClick();
        // Runs the pending main-thread work of the "+" click before the tip text and the missing
        // form are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.cant_post), ((TextView) a.findViewById(R.id.tips_name)).getText().toString());
        assertNull(a.findViewById(R.id.post_btn));
    }

    /** Sends the text while the server answers 503, and returns the FAILED card. */
    static View failedPost(RegionNewsActivity a, RecyclerView recent, String text) {
        // While failing is set the backend answers 503; the finally block clears it even if the
        // wait times out, so no later step inherits a failing server.
        Backend.server().failing = true;
        try {
            post(a, text);
            // The failed card is row 0: a PostSubjectItemView whose R.id.post view is shown and
            // whose note holds the sent text.
            until(() -> recent.getChildAt(0) instanceof PostSubjectItemView
                    && recent.getChildAt(0).findViewById(R.id.post).isShown()
                    && SquareTest.texts(recent.getChildAt(0), R.id.subject_note).contains(text));
        } finally {
            Backend.server().failing = false;
        }
        View card = recent.getChildAt(0);
        assertEquals(text, SquareTest.texts(card, R.id.subject_note).get(0));
        return card;
    }

    /** Taps the FAILED card and then this item of its popup (retry or delete). */
    static void choose(View card, int item) {
        card.performClick();
        // The card's click shows a PopupWindow, which is found as the latest popup of the
        // application shadow before one of its items is clicked.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
    }

    @Test
    public void aFailedSendLeavesAFailedCardThatIsRetriedOrDeleted() throws Exception {
        fix(56.002, 116.002);
        RegionNewsActivity a = SquareTest.open(56.002, 116.002, 0);
        RecyclerView recent = SquareTest.feed(a, 0);
        until(() -> recent.getAdapter().getItemCount() > 0);

        View card = failedPost(a, recent, "first try");
        choose(card, R.id.retry);
        until(() -> SquareTest.texts(recent, R.id.subject_text_content).contains("first try"));
        // Retry sends the same text once the backend answers again, and it becomes the newest
        // thread of the tile.
        assertEquals("first try", newest("56.002_116.002_L13").get("text").getAsString());

        View again = failedPost(a, recent, "never mind");
        choose(again, R.id.delete);
        until(() -> SquareTest.texts(recent, R.id.subject_note).isEmpty());
        // Delete removes both the card and its draft row, and the server's newest thread is still
        // "first try", so nothing was sent.
        until(() -> DatabaseManager.getInstance().getPostSubjects().isEmpty());
        assertEquals("first try", newest("56.002_116.002_L13").get("text").getAsString());
    }

    @Test
    public void aFailedPhotoPostIsRetriedWithItsPictureAfterTheFormOpensAgain() throws Exception {
        fix(53.002, 116.002);
        RegionNewsActivity a = SquareTest.open(53.002, 116.002, 0);
        RecyclerView recent = SquareTest.feed(a, 0);
        until(() -> recent.getAdapter().getItemCount() > 0);
        picture(a);
        // The failure is switched on by hand here because the picture is attached through
        // picture(), not through post().
        Backend.server().failing = true;
        a.findViewById(R.id.post_btn).performClick();
        until(() -> recent.getChildAt(0) instanceof PostSubjectItemView
                && recent.getChildAt(0).findViewById(R.id.post).isShown());
        Backend.server().failing = false;
        // "+" and back: the form opens again without the sent picture
        a.findViewById(R.id.add).performClick();
        a.onBackPressed();
        choose(recent.getChildAt(0), R.id.retry);
        assertEquals("PIC", newest("53.002_116.002_L13").getAsJsonArray("media").get(0).getAsJsonObject()
                .get("type").getAsString());
    }

    @Test
    public void aFailedPostWarnsBeforeItExpires() throws Exception {
        fix(57.002, 116.002);
        // The controller is kept so the activity can be paused before the alarm fires.
        ActivityController<RegionNewsActivity> controller = Robolectric.buildActivity(RegionNewsActivity.class,
                SquareTest.square(57.002, 116.002, 0)).setup();
        RegionNewsActivity a = controller.get();
        RecyclerView recent = SquareTest.feed(a, 0);
        until(() -> recent.getAdapter().getItemCount() > 0);
        failedPost(a, recent, "Tapas crawl tonight");
        failedPost(a, recent, "Churros at the market");
        // Row 0 of the stored drafts is the one the next alarm belongs to, and its ticker below
        // shows the "Tapas" text.
        PostSubject draft = DatabaseManager.getInstance().getPostSubjects().get(0);

        // each failed post has its alarm, set 25 minutes after its draft was made; the first fires while the app is away
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Two failed posts give two scheduled alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 25 * 60 * 1000 = 1,500,000 ms after the draft's creation time.
        assertEquals(draft.getCreateTime() + 25 * 60 * 1000, alarm.triggerAtTime);
        controller.pause();
        // Firing the alarm's PendingIntent and then idling the main looper runs the warning code
        // while the activity is paused.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification warning = Shadows.shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10025);
        // The ticker carries a shortened text: "Tapas crawl tonight" becomes "Tapas ...".
        assertEquals(String.format(a.getString(R.string.text_message_expire_note), "Tapas ..."), warning.tickerText);
        Intent open = Shadows.shadowOf(warning.contentIntent).getSavedIntent();
        assertEquals(RegionNewsActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent opens RegionNewsActivity with lat and lon query parameters,
        // and those must lie in the same L13 tile as the square where the post was made.
        LatLong square = new LatLong(Double.parseDouble(open.getData().getQueryParameter("lat")),
                Double.parseDouble(open.getData().getQueryParameter("lon")));
        assertTrue(MapUtils.isInSameTile(square, new LatLong(57.002, 116.002), ZoomType.L13));
    }

    /** A draft row as an earlier run of the app left it, made this many minutes ago. */
    private static void draft(String text, int minutesAgo) {
        PostSubject draft = new PostSubject();
        draft.setText(text);
        draft.setLatitude(58.001);
        draft.setLongitude(116.001);
        // The creation time is moved back by whole minutes, e.g. 31 minutes is 1,860,000 ms; the
        // 1000L makes the multiplication long.
        draft.setCreateTime(System.currentTimeMillis() - minutesAgo * 60 * 1000L);
        DatabaseManager.getInstance().insertPostSubject(draft);
    }

    @Test
    public void draftsOlderThanThirtyMinutesAreDroppedAndYoungerOnesComeBackFailed() throws Exception {
        // Both rows exist before the activity starts, so it finds them when it loads drafts: the
        // 31-minute row must be dropped and the 20-minute row kept.
        draft("too late", 31);
        draft("still here", 20);
        fix(58.002, 116.002);
        RegionNewsActivity a = SquareTest.open(58.002, 116.002, 0);
        RecyclerView recent = SquareTest.feed(a, 0);
        until(() -> recent.getChildAt(0) instanceof PostSubjectItemView);
        assertEquals(List.of("still here"), SquareTest.texts(recent, R.id.subject_note));
        // The kept draft comes back as a FAILED card with its R.id.post view shown, and only that
        // row remains in the database.
        assertTrue(recent.getChildAt(0).findViewById(R.id.post).isShown());
        assertEquals(1, DatabaseManager.getInstance().getPostSubjects().size());
    }
}
