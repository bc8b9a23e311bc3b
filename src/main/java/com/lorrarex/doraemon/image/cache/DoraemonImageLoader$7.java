package com.lorrarex.doraemon.image.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class DoraemonImageLoader$7 implements Runnable {
    DoraemonImageLoader$7(List paths, int index, Bitmap[] bitmaps, AtomicInteger current, DoraemonImageLoader.LoadImagesCallback callback) {
        this.paths = paths;
        this.index = index;
        this.bitmaps = bitmaps;
        this.current = current;
        this.callback = callback;

    }

    /**
     * Each task writes only its own slot. The shared counter counts finished tasks.
     */
    public void run() {
        Bitmap bitmap = DoraemonImageLoader.fetchBitmap((String)this.paths.get(this.index));
        this.bitmaps[this.index] = bitmap;
        // The callback is posted to the main looper when the count reaches the list size.
        if(this.current.incrementAndGet() == this.paths.size()) {
            (new Handler(Looper.getMainLooper())).post(new DoraemonImageLoader$7$1(this));
        }

    }

    final List paths;
    final int index;
    final Bitmap[] bitmaps;
    final AtomicInteger current;
    final DoraemonImageLoader.LoadImagesCallback callback;
}
