package com.lorrarex.doraemon.image.cache;

import android.graphics.Bitmap;

import com.lorrarex.doraemon.util.imageblur.ImageBlurUtils;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

final class DoraemonImageLoader$5 implements BitmapProcessor {
    @Override
    public Bitmap process(Bitmap bitmap) {
        // Radius 25 is applied to every image loaded through displayBlurred.
        return ImageBlurUtils.blur(bitmap, 25);
    }
}
