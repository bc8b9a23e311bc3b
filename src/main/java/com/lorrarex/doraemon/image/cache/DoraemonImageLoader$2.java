package com.lorrarex.doraemon.image.cache;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrarex.doraemon.customview.NetworkImageView;

/**
 * Used when the thumbnail is cached. It shows the thumbnail while the full image loads. With no
 * bitmap, or on error, it falls back to a plain full-size load.
 */
class DoraemonImageLoader$2 implements ImageLoader.ImageListener {
    DoraemonImageLoader$2(DoraemonImageLoader outerLoader, NetworkImageView view, String key, ImageLoader loader) {
        this.outer = outerLoader;
        this.view = view;
        this.key = key;
        this.loader = loader;
    }

    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
        if(container.getBitmap() != null) {
            this.view.setImageUrlWithThumbnail(this.key, container.getBitmap(), this.loader);
        } else {
            this.view.setImageUrl(this.key, this.loader);
        }

    }

    public void onErrorResponse(VolleyError error) {
        this.view.setImageUrl(this.key, this.loader);
    }

	final DoraemonImageLoader outer;
	final NetworkImageView view;
	final String key;
	final ImageLoader loader;
}
