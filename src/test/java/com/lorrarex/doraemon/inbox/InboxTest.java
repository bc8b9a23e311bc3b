/*
 * Drives the inbox, the feeds tabs and the score screens under Robolectric, with each test
 * starting as a fresh device from me() and building threads, comments and votes through the shared
 * test helpers before opening an activity. Every check reads either the views or the server's
 * message endpoints, and it polls with until(...) because lists and counts fill in asynchronously
 * after a click. message() links the two sides: it finds a thread's message in the server's list
 * so a test can watch its newMessage flag change.
 */
package com.lorrarex.doraemon.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.FeedsActivity;
import com.lorrarex.doraemon.activity.NotificationActivity;
import com.lorrarex.doraemon.activity.ScoreActivity;
import com.lorrarex.doraemon.activity.SubjectDetailActivity;
import com.lorrarex.doraemon.customview.MenuButtonExpandableView;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Notifications, my and joined threads, the score. */
public class InboxTest extends AppTest {

    /** A fresh device, as whom the app runs. */
    static String me() throws Exception {
        // The new device has to exist before the UDID is read, so the returned id belongs to an
        // empty inbox; the first test depends on this when it waits for "Nothing here yet".
        newDevice();
        return UDIDUtils.getUDID();
    }

    /**
     * Asks the server for at most 20 messages of this udid and returns the one whose post id
     * equals thread, or null if none of those 20 matches; callers dereference the result directly,
     * so the thread must be among the 20 returned.
     */
    static JsonObject message(String udid, long thread) {
        for (JsonElement m : server("/v2/message?limit=20&udid=" + udid).getAsJsonObject().getAsJsonArray("messages")) {
            if (m.getAsJsonObject().getAsJsonObject("post").get("id").getAsLong() == thread) return m.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aReplyByAnotherDeviceShowsAsMessageAndInTheSummary() throws Exception {
        String me = me();
        long thread = topic(me, 31.71, 121.61, "my question", 0);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        until(() -> shows(root, "Nothing here yet"));

        // The reply comes from another udid after the empty state is already on screen, so only
        // the click on R.id.notification that follows can bring it into the list.
        comment("other-inbox-a", 31.71, 121.61, thread, "an answer");
        activity.findViewById(R.id.notification).performClick();
        until(() -> shows(root, "an answer"));
        // One reply from one other device gives a count of exactly 1, and the menu label below
        // must show that same number.
        assertEquals(1, server("/v2/message/summary?udid=" + me).getAsJsonObject().get("newMessageCount").getAsInt());
        // The menu is built after the reply exists and is attached to the container, so its
        // notifications label is filled from the current count: 1 becomes "Notifications (1)".
        MenuButtonExpandableView menu = new MenuButtonExpandableView(activity);
        ((ViewGroup) activity.findViewById(R.id.container)).addView(menu);
        TextView label = menu.findViewById(R.id.notifications).findViewById(R.id.float_text);
        assertEquals("Notifications (1)", label.getText().toString());

        ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        // The first row's click may start the detail screen through a posted task, so this waits
        // until a started activity is queued before taking it.
        until(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(thread, open.getLongExtra("threadId", 0));
    }

    @Test
    public void swipingAMessageMarksItReadOnTheServer() throws Exception {
        String me = me();
        long thread = topic(me, 31.71, 121.61, "read me", 0);
        comment("other-inbox-b", 31.71, 121.61, thread, "unread reply");
        // The reply from the other device leaves the thread's message flagged new on the server
        // before any swipe.
        assertTrue(message(me, thread).get("newMessage").getAsBoolean());
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        until(() -> shows(root, "unread reply"));

        // All events share downTime t, and each event time is t plus its x value, so the gesture
        // runs 40 to 260 pixels along y = 100 in 11 moves of 20 pixels over 300 ms.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 100, 0));
        for (int x = 60; x <= 260; x += 20) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 260, 100, 0));
        // The swipe only counts once the server clears the flag, so this polls message() until
        // newMessage is false; the summary must then report 0.
        until(() -> !message(me, thread).get("newMessage").getAsBoolean());
        assertEquals(0, server("/v2/message/summary?udid=" + me).getAsJsonObject().get("newMessageCount").getAsInt());
    }

    @Test
    public void myTabListsMyThreadsAndJoinedTheThreadsICommentedOn() throws Exception {
        String me = me();
        topic(me, 31.71, 121.61, "mine only", 0);
        long theirs = topic("other-feeds-a", 31.71, 121.61, "their thread", 0);
        comment(me, 31.71, 121.61, theirs, "me too");
        FeedsActivity activity = Robolectric.buildActivity(FeedsActivity.class).setup().get();
        ViewGroup pager = activity.findViewById(R.id.feeds_viewpager);
        until(() -> pager.getChildCount() == 2 && shows(pager.getChildAt(0), "mine only"));
        assertFalse(shows(pager.getChildAt(0), "their thread"));

        activity.findViewById(R.id.joined_feeds).performClick();
        until(() -> shows(pager.getChildAt(1), "their thread"));
        assertFalse(shows(pager.getChildAt(1), "mine only"));
    }

    @Test
    public void theScoreHeaderAndTheScorePageShowTheServersScore() throws Exception {
        String me = me();
        long thread = 0;
        // Only the id of the last of the three topics is kept, and that topic gets the single
        // point from another device.
        for (int i = 0; i < 3; i++) thread = topic(me, 31.71, 121.61, "scoring " + i, 0);
        send("PUT", "/topic/up", "{\"udid\":\"other-score-a\",\"id\":" + thread + ",\"point\":1}");
        FeedsActivity activity = Robolectric.buildActivity(FeedsActivity.class).setup().get();
        TextView points = activity.findViewById(R.id.point_num);
        // "10" is the score the header must reach after three topics and one point from another
        // device; the score page below must show the same value.
        until(() -> points.getText().toString().equals("10"));

        points.performClick();
        // The click starts ScoreActivity without a wait, and the intent it produces is passed on
        // so the score page is built with the same extras.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), next.getComponent().getClassName());
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, next).setup().get();
        TextView detail = score.findViewById(R.id.point_num);
        assertNotNull(detail);
        until(() -> detail.getText().toString().equals("10"));
    }

    @Test
    public void scrollingToTheEndLoadsTheOlderMessages() throws Exception {
        String me = me();
        for (int i = 0; i < 21; i++) {
            // Each of the 21 topics is mine and gets one reply from the same other device, so my
            // inbox receives 21 messages; the 2 ms sleep keeps successive creation times apart.
            comment("other-inbox-c", 31.71, 121.61, topic(me, 31.71, 121.61, "page " + i, 0), "reply " + i);
            Thread.sleep(2);
        }
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The adapter first reports 21 items; scrolling to position 20 must raise that to 22,
        // which is the sign that the next page was loaded.
        until(() -> list.getAdapter().getItemCount() == 21);
        list.smoothScrollToPosition(20);
        until(() -> list.getAdapter().getItemCount() == 22);
    }
}
