package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.image.cache.ImageMemoryCache;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.ThreadPool;

public class LocalImageView extends ImageView {

    private int deviceWidth;
    private Handler handler = new Handler();
    /** The file asked for last; a decode finishing for an older one is not shown. */
    private String currentPath;

    /**
     * Class constructor
     *
     * @param context
     */
    public LocalImageView(Context context) {
        // init also runs inside the constructor this one delegates to, so it executes three times
        // from here. Each run only reassigns deviceWidth.
        this(context, null);
        init();
    }

    /**
     * Class constructor with attrs
     *
     * @param context
     * @param attrs
     */
    public LocalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public LocalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Screen width is captured once at construction and not refreshed later.
        deviceWidth = SystemUtils.getScreenWidth();
    }

    /**
     * Shows the picture file as a thumbnail about a third of the screen wide: from the cache when
     * it is there, otherwise the default thumbnail while it is decoded off the main thread and
     * cached.
     */
    public void loadImage(final String path, final ImageMemoryCache cache) {
        currentPath = path;
        final int size = deviceWidth / 3;
        final String key = DoraemonImageLoader.buildResizeUrl(path, size, size);
        Bitmap cached = cache.getBitmap(key);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        setImageResource(R.drawable.defaul_thumbnail);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                while (size > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null) {
                    return;
                }
                cache.putBitmap(key, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(currentPath)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
