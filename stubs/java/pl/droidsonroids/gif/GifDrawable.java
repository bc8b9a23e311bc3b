/* Stand-in for android-gif-drawable (its own classes need a native library): a Drawable that
 * plays a GIF with the platform decoder android.graphics.Movie. Where Movie cannot decode
 * (e.g. on the JVM host), it shows the first frame, decoded by BitmapFactory. */
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {

    private final Movie movie;
    private final Bitmap firstFrame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private long startTime;
    private boolean running = true;
    private boolean recycled;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(readAll(res.openRawResource(id)));
    }

    public GifDrawable(ContentResolver resolver, Uri uri) throws IOException {
        this(readAll(resolver.openInputStream(uri)));
    }

    private GifDrawable(byte[] data) throws IOException {
        movie = Movie.decodeByteArray(data, 0, data.length);
        firstFrame = movie == null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        if (movie == null && firstFrame == null) {
            throw new IOException("Not a decodable GIF");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("No input");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (recycled) {
            return;
        }
        Rect bounds = getBounds();
        if (movie == null) {
            canvas.drawBitmap(firstFrame, null, bounds, paint);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        if (running && duration > 0) {
            // The time wraps modulo the duration, so this stub repeats forever, while the library
            // stops once the loop count set in the GIF is used up.
            movie.setTime((int) ((now - startTime) % duration));
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
        if (running && duration > 0) {
            invalidateSelf();
        }
    }

    @Override
    public void start() {
        if (!running && !recycled) {
            running = true;
            // Clearing startTime makes a restart play from the first frame in this stub, while the
            // library resumes from the frame where stop left off.
            startTime = 0;
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Stops and releases the frames; the drawable draws nothing afterwards.
     */
    public void recycle() {
        running = false;
        recycled = true;
        if (firstFrame != null) {
            firstFrame.recycle();
        }
    }

    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public int getIntrinsicWidth() {
        return movie != null ? movie.width() : firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie != null ? movie.height() : firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
