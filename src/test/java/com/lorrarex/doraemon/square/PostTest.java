package com.lorrarex.doraemon.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.customview.PostSubjectItemView;
import com.lorrarex.doraemon.event.TakePictureEvent;
import com.lorrarex.doraemon.stub.Backend;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import de.greenrobot.event.EventBus;

/** Posting in a square: the "+" of RegionNewsActivity, the local draft row, upload and retry. */
public class PostTest extends AppTest {

    /** Opens the post form with "+" and sends this text. */
    static void post(RegionNewsActivity a, String text) {
        a.findViewById(R.id.add).performClick();
        until(() -> a.findViewById(R.id.post_btn) != null);
        ((EditText) a.findViewById(R.id.editText)).setText(text);
        a.findViewById(R.id.post_btn).performClick();
    }

    /** The newest thread of the square on the server. */
    private static JsonObject newest(String tile) {
        return server("/thread/recent?udid=x&tile=" + tile).getAsJsonObject().getAsJsonArray("threads").get(0)
                .getAsJsonObject().getAsJsonArray("posts").get(0).getAsJsonObject();
    }

    @Test
    public void aTextPostAppearsInTheFeedAndOnTheServer() throws Exception {
        fix(51.002, 116.002);
        RegionNewsActivity a = SquareTest.open(51.002, 116.002, 0);
        RecyclerView recent = SquareTest.feed(a, 0);
        until(() -> recent.getAdapter().getItemCount() > 0);
        post(a, "hello square");
        until(() -> SquareTest.texts(recent, R.id.subject_text_content).contains("hello square"));
        // the sending card has become the posted card, and the server holds it as this device's
        assertTrue(SquareTest.texts(recent, R.id.subject_note).isEmpty());
        JsonObject mine = server("/thread/my?tile=51.002_116.002_L13&udid=" + UDIDUtils.getUDID()).getAsJsonObject();
        assertEquals("hello square", mine.getAsJsonArray("threads").get(0).getAsJsonObject()
                .getAsJsonArray("posts").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void aPhotoPostUploadsTheFileAndTheCardShowsTheServedImage() throws Exception {
        fix(52.002, 116.002);
        RegionNewsActivity a = SquareTest.open(52.002, 116.002, 0);
        RecyclerView recent = SquareTest.feed(a, 0);
        until(() -> recent.getAdapter().getItemCount() > 0);
        a.findViewById(R.id.add).performClick();
        until(() -> a.findViewById(R.id.post_btn) != null);
        // what the camera's filter screen hands over: the picture and its filtered copy
        File filtered = new File(FileUtils.getCacheDir(), "filtered.jpg");
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(filtered)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EventBus.getDefault().post(new TakePictureEvent(filtered.getPath(), filtered.getPath()));
        until(() -> a.findViewById(R.id.post_btn).isEnabled());
        ((EditText) a.findViewById(R.id.editText)).setText("a red wall");
        a.findViewById(R.id.post_btn).performClick();
        until(() -> SquareTest.texts(recent, R.id.subject_image_note).contains("a red wall"));
        JsonObject media = newest("52.002_116.002_L13").getAsJsonArray("media").get(0).getAsJsonObject();
        assertEquals("PIC", media.get("type").getAsString());
        assertTrue(media.get("url").getAsString().startsWith(Backend.server().url() + "/media/"));
        // the card loads the picture the server serves
        ImageView image = recent.getChildAt(0).findViewById(R.id.subject_image_content);
        SquareTest.untilTimed(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertTrue(Color.red(shown.getPixel(32, 24)) > 200 && Color.green(shown.getPixel(32, 24)) < 60);
    }
}
