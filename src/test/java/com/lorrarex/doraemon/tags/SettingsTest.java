/*
 * Robolectric tests for SettingsActivity and the QR scanner it opens: the three switches, sharing
 * the app, and scanning a picture from the album. The switch test checks both the Config values
 * and the push flag the server holds for the device. scan writes the picture as a PNG to the
 * cache, points Album.path at it and registers Album under the authority "media". It then opens
 * ScanQRActivity from the settings and taps the first album cell. The two scan tests then check
 * that a square's QR opens that square and that a blank picture gives a message instead.
 */
package com.lorrarex.doraemon.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.ScanQRActivity;
import com.lorrarex.doraemon.activity.SettingsActivity;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.util.BitmapUtils;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.DataUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

/** Settings: the switches, sharing the app, scanning a square's QR code. */
public class SettingsTest extends AppTest {

    /** The device's picture album (the media store), holding the one picture given. */
    public static class Album extends ContentProvider {
        /**
         * Shared by scan and query, so it must be set before the scanner queries the album.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns one row holding path, whatever the uri or selection. The row has one
         * value, so a request for more than one column makes addRow throw.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static boolean push() {
        // Reads the push flag the server holds for this device.
        return server("/settings?udid=" + UDIDUtils.getUDID()).getAsJsonObject().get("push").getAsBoolean();
    }

    @Test
    public void eachSwitchIsStoredAndPushReachesTheServer() throws Exception {
        newDevice();
        // A non-empty client id lets the push change reach the server.
        Config.setPushClientId("client-settings-a");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(Config.isPush() && Config.isOpenSound() && Config.isKeepPhoto());
        activity.findViewById(R.id.push_switch_view).performClick();
        activity.findViewById(R.id.sound_switch_view).performClick();
        activity.findViewById(R.id.photo_switch_view).performClick();
        // One click each turns all three switches off.
        assertFalse(Config.isPush() || Config.isOpenSound() || Config.isKeepPhoto());
        until(() -> !push());

        // With an empty client id, turning push on changes only Config. After 300 ms of real time
        // the server still holds false.
        Config.setPushClientId("");
        activity.findViewById(R.id.push_switch_view).performClick();
        assertTrue(Config.isPush());
        Thread.sleep(300);
        assertFalse(push());
    }

    @Test
    public void sharingTheAppPostsTheShareScore() throws Exception {
        newDevice();
        installWeChat();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.share_to_wechat_layout).performClick();
        // For a new device, one share of the app brings the profile score to 2.
        until(() -> server("/profile?udid=" + UDIDUtils.getUDID()).getAsJsonObject().get("score").getAsInt() == 2);
        Intent sent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/static/app.html"));
    }

    /** Opens the scanner from the settings, the album holding the picture, and taps the picture. */
    private static ScanQRActivity scan(Bitmap picture) throws Exception {
        File file = new File(app().getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Album.path = file.getPath();
        // "media" is the media store's authority, so the scanner's album queries are answered by
        // Album.
        Robolectric.buildContentProvider(Album.class).create("media");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.scan_qr).performClick();
        Intent open = Shadows.shadowOf(settings).getNextStartedActivity();
        ScanQRActivity activity = Robolectric.buildActivity(ScanQRActivity.class, open).setup().get();
        // The first cell is the single picture Album returns.
        View cell = ((android.view.ViewGroup) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // The tap lands 10 px inside the cell's top-left corner.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        return activity;
    }

    @Test
    public void aQrPictureOfASquareOpensIt() throws Exception {
        // The link is built for region 1 and drawn as a 300 by 300 code.
        String link = DataUtils.buildTileUrl(new Tile(new LatLong(31.23, 121.47), ZoomType.L13), 1);
        ScanQRActivity activity = scan(BitmapUtils.createQrCodeBitmap(link, 300, 300));
        until(activity::isFinishing);
        Intent square = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RegionNewsActivity.class.getName(), square.getComponent().getClassName());
        // The scanner finishes and starts the square with the scanned link as its data.
        assertEquals(link, square.getDataString());
    }

    @Test
    public void anUnreadablePictureSaysSo() throws Exception {
        // An all-white picture holds no code, so scanning shows the message and the scanner stays
        // open.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ScanQRActivity activity = scan(blank);
        until(() -> shows(activity.findViewById(android.R.id.content), "This QR code does not open a square"));
        assertFalse(activity.isFinishing());
    }
}
