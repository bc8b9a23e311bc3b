/*
 * Holds one Volley ImageLoader built on the app's request queue and on DoraemonImageLoader's
 * memory cache.
 */
package com.lorrarex.doraemon.image.cache;

import com.android.volley.toolbox.ImageLoader;
import com.lorrarex.doraemon.api.RequestManager;

public class ImageCacheManager {

    private ImageLoader imageLoader;
    private ImageLoader.ImageCache imageCache;

    private static ImageCacheManager instance;

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    /**
     * DoraemonImageLoader.init must run first; otherwise its memory cache is still null here.
     */
    public void init() {
        imageCache = DoraemonImageLoader.getInstance().getMemoryCache();
        imageLoader = new ImageLoader(RequestManager.getRequestQueue(), imageCache);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

}
