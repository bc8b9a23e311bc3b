/*
 * Posts world topics from the world news screen through PostSubjectActivity and checks them on the
 * server. worldNews opens the screen at a position, and compose opens the post form from its add
 * button and types the text. Each test then sends the topic and queries the server for the result.
 * In the photo test, MediaScanner answers the platform's question about the camera output, and the
 * test writes the JPEG to the requested output itself before handing back RESULT_OK. Topics are
 * then found under the L13 square of the position, even though the screen is opened at zoom L0.
 */
package com.lorrarex.doraemon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.PostSubjectActivity;
import com.lorrarex.doraemon.activity.WorldNewsActivity;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode lets the bitmap be compressed into a real JPEG file for the post.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldTopicTest extends AppTest {

    /** The media scanner the platform asks about a file:// camera output (target SDK 22). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** World news as the home map's world counter opens it (WorldMapFragment), at lat/lon. */
    private static WorldNewsActivity worldNews(double lat, double lon) {
        // The tile carries zoom L0, as the world counter passes it; the method still waits for
        // locatedAt before returning the screen.
        fix(lat, lon);
        Intent intent = new Intent(app(), WorldNewsActivity.class);
        intent.putExtra("tile", new Tile(new LatLong(lat, lon), ZoomType.L0));
        WorldNewsActivity news = Robolectric.buildActivity(WorldNewsActivity.class, intent).setup().get();
        until(() -> locatedAt(lat, lon));
        return news;
    }

    @Test
    public void aWorldTopicWithAPhotoIsPostedAndListed() throws Exception {
        WorldNewsActivity news = worldNews(-33.8688, 151.2093);
        PostSubjectActivity post = compose(news, "Fireworks over the bridge");
        ((EditText) post.findViewById(R.id.title_edit)).setText("Harbour lights");
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        post.findViewById(R.id.take_photo).performClick();
        // The form starts the camera for a result. That intent is never run, so the test does the
        // camera's part itself.
        ShadowActivity.IntentForResult toCamera = Shadows.shadowOf(post).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Uri output = toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Handing back RESULT_OK with the same intent acts as the camera finishing; the form then
        // shows post_pic.
        Shadows.shadowOf(post).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        until(() -> post.findViewById(R.id.post_pic).getVisibility() == View.VISIBLE);

        post.findViewById(R.id.post_btn).performClick();
        until(post::isFinishing);
        // The new topic is looked up under the L13 square of the position, although the screen was
        // opened at L0.
        JsonObject topic = server("/thread/recent?tile=-33.8688_151.2093_L13&udid=x").getAsJsonObject()
                .getAsJsonArray("threads").get(0).getAsJsonObject();
        assertEquals("Harbour lights", topic.getAsJsonObject("meta").get("title").getAsString());
        assertEquals("PIC", topic.getAsJsonArray("posts").get(0).getAsJsonObject().getAsJsonArray("media")
                .get(0).getAsJsonObject().get("type").getAsString());

        // A fresh screen at the same place must list the new topic's text.
        WorldNewsActivity again = worldNews(-33.8688, 151.2093);
        until(() -> shows(again.getWindow().getDecorView(), "Fireworks over the bridge"));
    }

    @Test
    public void aSecondTopicWithinTenSecondsIsRefused() {
        WorldNewsActivity news = worldNews(-37.8136, 144.9631);
        // The first send records the post time in Config, which the ten-second rule is measured
        // from.
        PostSubjectActivity first = compose(news, "Laneway coffee");
        first.findViewById(R.id.post_btn).performClick();
        until(first::isFinishing);

        PostSubjectActivity second = compose(news, "Tram ride");
        second.findViewById(R.id.post_btn).performClick();
        // The refused send shows post_frequent and leaves the form open for another try.
        assertEquals(app().getString(R.string.post_frequent), ShadowToast.getTextOfLatestToast());
        // ten seconds on
        Config.setPostTime(Config.getPostTime() - 10000);
        // With the recorded time moved 10000 ms earlier, the same form may now send.
        second.findViewById(R.id.post_btn).performClick();
        until(second::isFinishing);
        // Both topics are listed as this device's own under the L13 square.
        assertEquals(2, server("/thread/my?tile=-37.8136_144.9631_L13&udid=" + UDIDUtils.getUDID()).getAsJsonObject()
                .getAsJsonArray("threads").size());
    }

    /**
     * Each call clicks add on the news screen and takes the intent it starts, so compose can be
     * called again on the same screen for a second topic.
     */
    private static PostSubjectActivity compose(WorldNewsActivity news, String text) {
        news.findViewById(R.id.add).performClick();
        Intent toPost = Shadows.shadowOf(news).getNextStartedActivity();
        PostSubjectActivity post = Robolectric.buildActivity(PostSubjectActivity.class, toPost).setup().get();
        // nothing typed yet: an empty topic can't be sent
        assertFalse(post.findViewById(R.id.post_btn).isEnabled());
        ((EditText) post.findViewById(R.id.input_text)).setText(text);
        return post;
    }
}
