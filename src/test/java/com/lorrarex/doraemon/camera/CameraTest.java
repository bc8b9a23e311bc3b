/*
 * Drives a square's post form from end to end, once for a photo and once for a video. postForm
 * opens the square and its form, then openCamera and next follow each started intent into the
 * camera screen and the editor. done waits until the editor closes and the form shows the new
 * media. RedSceneCamera gives every takePicture caller a solid red JPEG, so the colours of the
 * posted picture can be checked. Video is made and measured with the ffmpeg and ffprobe commands,
 * and posted media are fetched back from their URL with download. Each helper takes the next
 * started intent, so the helpers must be called in the order the screens open.
 */
package com.lorrarex.doraemon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.FilterCameraActivity;
import com.lorrarex.doraemon.activity.FilterFileActivity;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode makes Bitmap compress, decode and getPixel work on real pixels, which the
 * size and colour checks need. The config puts RedSceneCamera in place of android.hardware.Camera
 * for every test of the class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.RedSceneCamera.class)
public class CameraTest extends AppTest {

    /** Robolectric's camera, whose sensor sees a red scene (landscape 400x300 JPEG). */
    @Implements(Camera.class)
    public static class RedSceneCamera extends ShadowCamera {
        /**
         * The Camera instance this shadow belongs to, handed to the jpeg callback as the camera
         * that took the picture.
         */
        @RealObject
        Camera real;

        /**
         * The shutter and raw callbacks are never invoked; only jpeg is called, synchronously,
         * before takePicture returns.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // 400x300 is the landscape frame the posted photo is cut from: the square crop keeps
            // the 300 px short side.
            Bitmap frame = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            // The first test computes its expected sepia colours from (200, 40, 40).
            frame.eraseColor(Color.rgb(200, 40, 40));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // High JPEG quality keeps colour drift low, within the ±6 per-channel tolerance
            // checked later.
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /** The square at lat/lon as TileView.openSquare opens it, with its post form shown. */
    private static RegionNewsActivity postForm(double lat, double lon) {
        // The location is fixed first so that postForm can wait below for locatedAt at the same
        // coordinates.
        fix(lat, lon);
        // A back-facing camera registered at id 0 gives the camera screen a device to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Intent intent = new Intent(app(), RegionNewsActivity.class);
        // Zoom L13 in the tile extra matches the key "lat_lon_L13" that newest later reads the
        // post from.
        intent.putExtra("tile", new Tile(new LatLong(lat, lon), ZoomType.L13));
        RegionNewsActivity square = Robolectric.buildActivity(RegionNewsActivity.class, intent).setup().get();
        // Waits for the position before pressing add, then waits for spit_line, the way into the
        // camera, to appear in the form.
        until(() -> locatedAt(lat, lon));
        square.findViewById(R.id.add).performClick();
        until(() -> square.findViewById(R.id.spit_line) != null);
        return square;
    }

    /**
     * Clicking spit_line starts the camera screen. The intent it fires is taken from the square's
     * started-activity queue and used to build a fresh FilterCameraActivity.
     */
    private static FilterCameraActivity openCamera(RegionNewsActivity square) {
        square.findViewById(R.id.spit_line).performClick();
        Intent toCamera = Shadows.shadowOf(square).getNextStartedActivity();
        return Robolectric.buildActivity(FilterCameraActivity.class, toCamera).setup().get();
    }

    /**
     * Takes the next intent started by from, so it fails if the last click started anything other
     * than the editor. Each call uses up one intent.
     */
    private static FilterFileActivity next(Activity from) {
        Intent toEditor = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(FilterFileActivity.class.getName(), toEditor.getComponent().getClassName());
        return Robolectric.buildActivity(FilterFileActivity.class, toEditor).setup().get();
    }

    /** Done in the editor; the square's form then shows the media's (new) thumbnail. */
    private static void done(FilterFileActivity editor, RegionNewsActivity square) {
        // The drawable before the click is kept so the wait can tell a new thumbnail from the old
        // one. On a re-edit the photo layout is already visible, so waiting on visibility alone
        // would return at once.
        ImageView thumbnail = (ImageView) square.findViewById(R.id.photo);
        Drawable before = thumbnail.getDrawable();
        editor.findViewById(R.id.done).performClick();
        until(() -> editor.isFinishing() && thumbnail.getDrawable() != before
                && square.findViewById(R.id.photo_layout).getVisibility() == View.VISIBLE);
    }

    /**
     * The photo is filtered twice, Mono in the camera and then Sepia in the editor. The colours
     * asserted at the end are Sepia applied to the red frame, not Sepia on top of Mono.
     */
    @Test
    public void aPhotoFilteredBySwipingIsPostedAndCanBeReEdited() {
        RegionNewsActivity square = postForm(35.6812, 139.7671);
        FilterCameraActivity camera = openCamera(square);
        // a swipe to the left: from the first filter (Vivid) to the next (Mono)
        long t = System.currentTimeMillis();
        // All three events share the down time t and the same y, with x moving from 600 to 400: a
        // 200 px drag to the left, finished within 60 ms.
        camera.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 800, 0));
        camera.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 800, 0));
        camera.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 400, 800, 0));
        camera.findViewById(R.id.capture_button).performClick();
        // next(camera) picks up the editor that the capture started, and done returns once the
        // form shows the filtered photo.
        done(next(camera), square);

        // the thumbnail opens the editor on the original photo again; a swipe there: Mono to Sepia
        square.findViewById(R.id.photo).performClick();
        FilterFileActivity editor = next(square);
        // is_image set to true tells the editor it holds a picture; the video test sets it to
        // false.
        assertTrue(editor.getIntent().getBooleanExtra("is_image", false));
        ViewPager pager = (ViewPager) editor.findViewById(R.id.filter_viewpager);
        // where the pager's swipe ends (Robolectric draws no frames to animate it)
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        done(editor, square);

        square.findViewById(R.id.post_btn).performClick();
        // The newest post under the square's key is the one just sent, and its first media entry
        // is the photo.
        JsonObject media = newest("35.6812_139.7671_L13").getAsJsonArray("media").get(0).getAsJsonObject();
        assertEquals("PIC", media.get("type").getAsString());
        byte[] jpeg = download(media.get("url").getAsString());
        Bitmap posted = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // cropped square from the 400x300 frame; sepia of red (200, 40, 40) is about (117, 104, 81)
        assertEquals(300, posted.getWidth());
        assertEquals(300, posted.getHeight());
        // (150, 150) is the centre of the 300x300 picture; the frame is one solid colour
        // throughout.
        int pixel = posted.getPixel(150, 150);
        // Each channel may differ by up to 6 to allow for JPEG rounding.
        assertEquals(117, Color.red(pixel), 6);
        assertEquals(104, Color.green(pixel), 6);
        assertEquals(81, Color.blue(pixel), 6);
    }

    @Test
    public void removingThePhotoFromTheThumbnailLeavesNothingToPost() {
        RegionNewsActivity square = postForm(37.5665, 126.9780);
        FilterCameraActivity camera = openCamera(square);
        camera.findViewById(R.id.capture_button).performClick();
        FilterFileActivity editor = next(camera);
        // The file_path extra names the captured photo on disk. It is kept so the test can check
        // that the file is removed after the delete.
        File photo = new File(editor.getIntent().getStringExtra("file_path"));
        done(editor, square);
        // With the photo attached the post button is enabled; the delete below must turn it off
        // again and remove the file.
        assertTrue(square.findViewById(R.id.post_btn).isEnabled());

        square.findViewById(R.id.delete_photo).performClick();
        assertEquals(View.GONE, square.findViewById(R.id.photo_layout).getVisibility());
        assertFalse(square.findViewById(R.id.post_btn).isEnabled());
        assertFalse(photo.exists());
    }

    @Test
    public void aVideoIsCroppedByFfmpegBeforeItIsPosted() throws Exception {
        RegionNewsActivity square = postForm(48.8566, 2.3522);
        FilterCameraActivity camera = openCamera(square);
        // ffmpeg is installed, so the camera offers its video mode
        assertEquals(View.VISIBLE, camera.findViewById(R.id.mode_button).getVisibility());
        // The mode button switches the camera to recording, which brings in
        // recorder_video_surface_view.
        camera.findViewById(R.id.mode_button).performClick();
        assertNotNull(camera.findViewById(R.id.recorder_video_surface_view));

        // a recording as the camera leaves it: 4:3 frames stored landscape, turned 90 degrees
        File dir = new File(FileUtils.cacheDir);
        File plain = new File(dir, "plain.mp4");
        // The recording is named after the current time in milliseconds, with an .mp4 suffix, in
        // the app's cache folder.
        File video = new File(dir, System.currentTimeMillis() + ".mp4");
        // lavfi testsrc makes a 1 s test pattern of 64x48 at 10 fps, written as yuv420p.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10", "-pix_fmt", "yuv420p", plain.getPath());
        // Stream copy re-muxes without re-encoding; it only adds rotate=90 to the first video
        // stream's metadata.
        ffmpeg("-i", plain.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90", video.getPath());
        // what the platform's media retriever reads from it
        String path = video.getPath();
        // The shadow retriever answers from data registered by path, so the size, rotation and
        // duration the app sees are set here to match the real recording.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // A blank frame at 500000 µs, the middle of the 1000 ms clip, so a request for a frame at
        // half the duration finds an image.
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        // the editor as FilterCameraActivity.finishRecording opens it
        Intent toEditor = new Intent(camera, FilterFileActivity.class);
        toEditor.putExtra("file_path", path);
        toEditor.putExtra("is_image", false);
        done(Robolectric.buildActivity(FilterFileActivity.class, toEditor).setup().get(), square);
        // video_sign marks the form's thumbnail as a video.
        assertEquals(View.VISIBLE, square.findViewById(R.id.video_sign).getVisibility());

        square.findViewById(R.id.post_btn).performClick();
        JsonObject media = newest("48.8566_2.3522_L13").getAsJsonArray("media").get(0).getAsJsonObject();
        assertEquals("VIDEO", media.get("type").getAsString());
        File posted = new File(dir, "posted.mp4");
        // The posted video is downloaded and written to disk because ffprobe reads a file path.
        Files.write(posted.toPath(), download(media.get("url").getAsString()));
        // 3:4 of the stored frame (36x48), still turned 90 degrees: a 4:3 picture
        String probe = ffprobe(posted);
        // The probe text is the failure message. With -of flat each value ends its own line, so
        // the trailing newline stops width=360 from matching width=36.
        assertTrue(probe, probe.contains("width=36\n") && probe.contains("height=48\n") && probe.contains("rotation=90"));
    }

    /**
     * Prepends -v error, so ffmpeg prints only errors, and -y, so it overwrites an existing
     * output. The test fails on any non-zero exit code, and inheritIO sends ffmpeg's output to the
     * test console.
     */
    private static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /**
     * Prints the first video stream's width, height and rotation side data as flat key=value
     * lines. The output is read until the process closes the stream.
     */
    private static String ffprobe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:stream_side_data=rotation", "-of", "flat", file.getPath()).start();
        return new String(p.getInputStream().readAllBytes());
    }

    /**
     * Reads the whole body at url. Any failure fails the test as an AssertionError carrying the
     * cause, instead of a checked exception.
     */
    private static byte[] download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
