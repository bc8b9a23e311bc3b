/* Stand-in for the GPUImage GL renderer: a filter is a colour transform held as an
 * android.graphics.ColorMatrix and applied to a Bitmap with a Canvas (no GL). The base filter
 * leaves colours unchanged. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageFilter {

    /** The transform; subclasses set it. Starts as identity. */
    protected final ColorMatrix colorMatrix = new ColorMatrix();

    public GPUImageFilter() {
    }

    /**
     * Returns a new ARGB_8888 bitmap: source drawn through the transform. source is untouched.
     */
    public Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
