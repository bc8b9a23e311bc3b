package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.image.cache.ImageMemoryCache;
import com.lorrarex.doraemon.util.SystemUtils;

public class LocalImageView extends ImageView {

    private int deviceWidth;
    private Handler handler = new Handler();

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
     * Shows the picture file as a thumbnail about a third of the screen wide, through
     * DoraemonImageLoader (whose memory cache is the one passed in).
     */
    public void loadImage(String path, ImageMemoryCache cache) {
        int size = deviceWidth / 3;
        DoraemonImageLoader.getInstance().display(path, this, R.drawable.defaul_thumbnail, size, size);
    }
}
