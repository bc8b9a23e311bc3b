/*
 * Declares native blur routines; the static block loads the imageblur library when the class
 * initializes, before any native call.
 */
package com.lorrarex.simba.jni.imageblur;

import android.graphics.Bitmap;

public class ImageBlur {
    static {
        System.loadLibrary("imageblur");
    }

    public static native void blurBitMap(Bitmap bitmap, int radius);
    public static native void blurIntArray(int[] bin, int w, int h,
                                            int r);
}
