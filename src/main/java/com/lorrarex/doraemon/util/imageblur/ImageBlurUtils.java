/*
 * Blurs a bitmap with the RenderScript intrinsic blur and returns a new bitmap, leaving the source
 * untouched.
 */
package com.lorrarex.doraemon.util.imageblur;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.lorrarex.doraemon.DoraemonApplication;

public class ImageBlurUtils {

    public static Bitmap blur(Bitmap bitmap, int radius) {
        bitmap = renderBlur(bitmap, radius);
        return bitmap;
    }

    private static Bitmap renderBlur(Bitmap src, float radius) {

        // The radius is clamped to 0..25 because the intrinsic accepts at most 25. For example, 40
        // becomes 25, and -3 becomes 0, which takes the copy path below.
        if (radius > 25) {
            radius = 25.0f;
        } else if (radius < 0) {
            radius = 0;
        }
        if (radius == 0) {
            // A zero radius leaves the image unblurred.
            return src.copy(src.getConfig(), true);
        }

        RenderScript rs = RenderScript.create(DoraemonApplication.getContext());
        Allocation input = Allocation.createFromBitmap(rs, src);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, input.getElement());
        blurScript.setRadius(radius);
        blurScript.setInput(input);

        // The output matches the source's size and config; the RenderScript context is destroyed
        // only after copyTo has filled it.
        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Allocation output = Allocation.createFromBitmap(rs, dst);
        blurScript.forEach(output);
        output.copyTo(dst);
        rs.destroy();
        return dst;
    }
}
