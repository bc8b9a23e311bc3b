/*
 * Keeps decoded bitmaps for Volley's ImageLoader in an LruCache bounded by total bytes, with each
 * entry wrapped to record when it was last stored or read. A background Timer periodically walks a
 * snapshot of the cache and evicts entries whose recorded time is too old, separately from LRU
 * eviction.
 */
package com.lorrarex.doraemon.image.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 图片加载的缓存，实现{@link com.android.volley.toolbox.ImageLoader.ImageCache}，
 * 在内存里缓存图片。
 * 图片在缓存中超过 1 分钟未使用则会被回收。
 */
public final class ImageMemoryCache implements ImageLoader.ImageCache {

    LruCache<String, BitmapWrapper> memoryCache;

    public ImageMemoryCache(int memSize) {
        // memSize is a byte budget because sizeOf charges each entry its pixel bytes: a 100×100
        // ARGB_8888 bitmap has 400 row bytes, so it costs 40000.
        memoryCache = new LruCache<String, BitmapWrapper>(memSize) {
            @Override
            protected int sizeOf(String key, BitmapWrapper wrapper) {
                return wrapper.bitmap.getRowBytes() * wrapper.bitmap.getHeight();
            }
        };

        // 定时回收超过 1 分钟未使用的图片
        Timer timer = new Timer();
        // The first sweep runs 60 s after construction and then every 60 s, so an entry can stay
        // unused for nearly 2 minutes: one read at 61 s is 59 s old at the 120 s sweep and is
        // removed at 180 s.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // snapshot returns a copy, so removing entries while iterating does not disturb
                // the map being walked.
                Map<String, BitmapWrapper> map = memoryCache.snapshot();
                long currentTime = System.currentTimeMillis();
                for (Map.Entry<String, BitmapWrapper> entry:map.entrySet()) {
                    if (currentTime - entry.getValue().lastAccessTime > 60 * 1000) {
                        memoryCache.remove(entry.getKey());
                    }
                }
            }
        }, 60 * 1000, 60 * 1000);
    }

    @Override
    public Bitmap getBitmap(String key) {
        BitmapWrapper bitmapWrapper = memoryCache.get(key);
        if (bitmapWrapper != null) {
            // Refreshing the time on each hit keeps frequently read bitmaps out of the timed
            // sweep; null reports a miss.
            bitmapWrapper.lastAccessTime = System.currentTimeMillis();
            return bitmapWrapper.bitmap;
        }
        return null;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        BitmapWrapper bitmapWrapper = new BitmapWrapper();
        bitmapWrapper.bitmap = bitmap;
        bitmapWrapper.lastAccessTime = System.currentTimeMillis();
        memoryCache.put(key, bitmapWrapper);
    }

    // 映射Android 的bitmap，需要统计最近访问过的时间
    static class BitmapWrapper {
        Bitmap bitmap;
        long lastAccessTime;

        private BitmapWrapper() {
        }
    }

}
