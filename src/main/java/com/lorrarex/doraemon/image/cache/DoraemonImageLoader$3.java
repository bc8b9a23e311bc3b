package com.lorrarex.doraemon.image.cache;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Listener for a plain ImageView. A placeholder of 0 leaves the current image unchanged.
 */
class DoraemonImageLoader$3 implements ImageLoader.ImageListener {
    DoraemonImageLoader$3(DoraemonImageLoader loader, int placeholderRes, ImageView view, DoraemonImageLoader.LoadImageCallback callback) {
        this.outer = loader;
        this.placeholderRes = placeholderRes;
        this.view = view;
        this.callback = callback;
    }

    public void onErrorResponse(VolleyError error) {
        if(this.placeholderRes != 0) {
            this.view.setImageResource(this.placeholderRes);
        }

        // The callback also runs on error, so it marks that loading ended, not that it succeeded.
        if(this.callback != null) {
            this.callback.onImageLoaded();
        }

    }

    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
        if(container.getBitmap() != null) {
            this.view.setImageBitmap(container.getBitmap());
        } else if(this.placeholderRes != 0) {
            this.view.setImageResource(this.placeholderRes);
        }

        if(this.callback != null) {
            this.callback.onImageLoaded();
        }

    }

	final DoraemonImageLoader outer;
	final int placeholderRes;
	final ImageView view;
	final DoraemonImageLoader.LoadImageCallback callback;
}
