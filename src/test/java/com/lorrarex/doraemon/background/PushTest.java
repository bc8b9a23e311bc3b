/*
 * Drives the push receiver with broadcasts shaped like the Getui service's: a client-id broadcast
 * registers the device with the backend and retries after a failure, and payload broadcasts carry
 * a JSON title, body, uri and quiet flag. A payload becomes an in-activity toast when an activity
 * is in front and a notification otherwise; the uri decides the activity opened and the
 * notification id. Every broadcast is followed by idling the main looper so the receiver has run
 * before anything is checked.
 */
package com.lorrarex.doraemon.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.NotificationActivity;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.ScoreActivity;
import com.lorrarex.doraemon.activity.SubjectDetailActivity;
import com.lorrarex.doraemon.activity.WorldPageActivity;
import com.lorrarex.doraemon.event.BonusEvent;
import com.lorrarex.doraemon.stub.Backend;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

public class PushTest extends AppTest {

    /**
     * Tile query fragment reused by the thread and comment uris.
     */
    private static final String TILE = "tile=31.23_121.47&zoom=L14";

    /** A broadcast as the Getui service sends it. */
    private static void broadcast(Intent extras) {
        app().sendBroadcast(extras.setAction("com.igexin.sdk.action.doraemon"));
        // Runs the receiver now, so the assertions after a broadcast see its effects.
        ShadowLooper.idleMainLooper();
    }

    private static void push(String title, String uri, boolean quiet) {
        // Title and uri go into the JSON as given, so callers pass text with no quotes or
        // backslashes.
        String json = "{\"title\":\"" + title + "\",\"body\":\"body\",\"uri\":\"" + uri + "\",\"quiet\":" + quiet + "}";
        // Payload broadcasts use action 10001 with the JSON as UTF-8 bytes; the client-id
        // broadcast uses action 10002.
        broadcast(new Intent().putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The intent the notification opens. */
    private static Intent opens(Notification notification) {
        // Reads the intent saved in the notification's PendingIntent without firing it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aClientIdBroadcastRegistersTheDevice() throws Exception {
        newDevice();
        String udid = UDIDUtils.getUDID();
        // The server is down at first.
        int refused = Backend.server().refused;
        // refused is read before this point, so the wait below detects this broadcast's failed
        // attempt and not an earlier one.
        Backend.server().failing = true;
        try {
            broadcast(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-" + udid));
            until(() -> Backend.server().refused > refused);
        } finally {
            Backend.server().failing = false;
        }
        // The failed attempt leaves no registration behind.
        assertNull(Backend.server().registration(udid));
        // The receiver tries again 15 s after the failure.
        untilTimed(1, TimeUnit.SECONDS, () -> Backend.server().registration(udid) != null);
        // The registration body's igetuiToken is the client id, and Config keeps the same id.
        assertEquals("cid-" + udid, JsonParser.parseString(Backend.server().registration(udid))
                .getAsJsonObject().get("igetuiToken").getAsString());
        assertEquals("cid-" + udid, Config.getPushClientId());
    }

    @Test
    public void eachPushKindGivesItsToastOrNotification() {
        // In front: a thread push is a toast that opens the topic.
        ActivityController<ScoreActivity> front = Robolectric.buildActivity(ScoreActivity.class).setup();
        // With ScoreActivity resumed, the title shows in tips_name, and the thread id 42 is taken
        // from the uri path.
        push("Your topic got a vote", "lorrarex://thread/42?regionId=1&" + TILE + "&action=up&commentId=7", false);
        assertEquals("Your topic got a vote", ((TextView) front.get().findViewById(R.id.tips_name)).getText().toString());
        front.get().findViewById(R.id.tips_layout).performClick();
        Intent topic = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(42L, topic.getLongExtra("threadId", 0));
        // Pausing the activity sends every later push in this test to notifications.
        front.pause();

        // In the background: notifications, with the sound unless quiet.
        push("A comment", "lorrarex://comment/x?regionId=1&" + TILE + "&action=comment&threadId=43", false);
        // The notification id is the comment's threadId, 43.
        Notification comment = shadowOf(notifications()).getNotification(43);
        assertEquals(SubjectDetailActivity.class.getName(), opens(comment).getComponent().getClassName());
        assertEquals(43L, opens(comment).getLongExtra("threadId", 0));
        assertNotNull(comment.sound);

        push("Bonus", "lorrarex://squaremap/bonus?snowUrl=s.png&stampUrl=m.png&st=1&et=2", false);
        // A bonus uri posts a sticky BonusEvent that holds the uri's snowUrl.
        assertEquals("s.png", EventBus.getDefault().getStickyEvent(BonusEvent.class).getBonus().getSnowUrl());

        push("New messages", "lorrarex://messagecenter", true);
        // With quiet true the notification has no sound.
        Notification messages = shadowOf(notifications()).getNotification(10023);
        assertEquals(NotificationActivity.class.getName(), opens(messages).getComponent().getClassName());
        assertNull(messages.sound);

        // The app uri reuses id 10023, so it replaces the messages notification, and it opens
        // WorldPageActivity.
        push("News", "lorrarex://app", false);
        assertEquals(WorldPageActivity.class.getName(),
                opens(shadowOf(notifications()).getNotification(10023)).getComponent().getClassName());

        String squareUri = "lorrarex://tile/?lat=31.23&lon=121.47&zoom=L14&regionId=1";
        push("A square", squareUri, false);
        // A tile uri gets id 10024 and passes the whole uri unchanged as the intent data.
        Intent square = opens(shadowOf(notifications()).getNotification(10024));
        assertEquals(RegionNewsActivity.class.getName(), square.getComponent().getClassName());
        assertEquals(squareUri, square.getDataString());
    }

    @Test
    public void closingAnActivityWithThreePushToastsTakesThemAllAway() {
        ActivityController<ScoreActivity> front = Robolectric.buildActivity(ScoreActivity.class).setup();
        // Thread ids 50, 51 and 52 each add one toast view to the content view.
        for (int i = 0; i < 3; i++) {
            push("Vote " + i, "lorrarex://thread/5" + i + "?regionId=1&" + TILE + "&action=up&commentId=7", false);
        }
        ViewGroup content = front.get().findViewById(android.R.id.content);
        assertEquals(3, toasts(content));
        // Destroying the activity removes every toast view it holds.
        front.pause().stop().destroy();
        assertEquals(0, toasts(content));
    }

    @Test
    public void aTagThreadPushWithOnlyItsTagOpensTheThread() throws Exception {
        long id = topic("other-push", 31.23, 121.47, "under the tag", 0);
        // The uri carries only tagId, with no region or tile, and the notification id is the
        // thread id cast to int.
        push("A tag's topic", "lorrarex://thread/" + id + "?tagId=1", false);
        Intent open = opens(shadowOf(notifications()).getNotification((int) id));
        SubjectDetailActivity detail = Robolectric.buildActivity(SubjectDetailActivity.class, open).setup().get();
        // The detail screen has to load the thread and show its text from the id alone.
        until(() -> shows(detail.findViewById(android.R.id.content), "under the tag"));
    }

    /** The push toasts shown in the activity's content view. */
    private static int toasts(ViewGroup content) {
        // Counts the direct children of content that contain a tips_layout view.
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).findViewById(R.id.tips_layout) != null) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void nothingShowsWhenPushIsOff() {
        // With push turned off, neither the comment push nor the app push leaves a notification.
        Config.setPush(false);
        push("A comment", "lorrarex://comment/x?regionId=1&" + TILE + "&action=comment&threadId=44", false);
        push("News", "lorrarex://app", false);
        assertEquals(0, shadowOf(notifications()).size());
    }
}
