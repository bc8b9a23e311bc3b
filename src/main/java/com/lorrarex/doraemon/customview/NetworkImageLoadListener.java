/*
 * Applies the outcome of one ImageLoader request to a NetworkImageView by writing its
 * package-private fields. A result is shown only while the view's tag is a String equal to its
 * url; otherwise it is dropped as stale. The error path always notifies loadListener and sets
 * loadFinished. The success path does so only once a bitmap arrives.
 */
package com.lorrarex.doraemon.customview;

import android.os.Handler;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class NetworkImageLoadListener implements ImageLoader.ImageListener {

    final NetworkImageView imageView;
    final boolean fadeIn;

    NetworkImageLoadListener(NetworkImageView imageView, boolean fadeIn) {
        this.imageView = imageView;
        this.fadeIn = fadeIn;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The error image is set only if one is configured and the tag still names this url. The
        // listener and loadFinished are updated either way.
        if (imageView.errorImageId != 0 && imageView.getTag() != null && (imageView.getTag() instanceof String)
                && imageView.url.equals(imageView.getTag())) {
            imageView.setImageResource(imageView.errorImageId);
        }
        if (imageView.loadListener != null) {
            imageView.loadListener.onImageLoaded();
        }
        imageView.loadFinished = true;
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
        // With fadeIn, an immediate cache hit is reposted and handled again as non-immediate, so
        // it is applied after the call that started the load returns.
        if (isImmediate && fadeIn) {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(response, false);
                }
            });
        } else if (imageView.getTag() != null && (imageView.getTag() instanceof String)
                && imageView.url.equals(imageView.getTag())) {
            if (response.getBitmap() != null) {
                imageView.setImageBitmap(response.getBitmap());
                if (imageView.loadListener != null) {
                    // Posted so the callback runs after the bitmap is set and the current call has
                    // returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.loadListener.onImageLoaded();
                        }
                    });
                }
                imageView.loadFinished = true;
            } else {
                // No bitmap yet: the download is under way, so the placeholder stays.
                imageView.showPlaceholder();
            }
        }
    }
}
