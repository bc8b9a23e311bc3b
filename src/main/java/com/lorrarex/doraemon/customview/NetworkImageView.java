package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;

/**
 * ImageView that loads its picture from a url through a Volley ImageLoader. While the picture
 * loads it shows a thumbnail, if one was given, or the default image; a failed load shows the
 * error image. Results are applied by NetworkImageLoadListener, which drops them once the view's
 * tag no longer equals the url.
 */
public class NetworkImageView extends ImageView {

    String url;
    int defaultImageId;
    int errorImageId;
    DoraemonImageLoader.LoadImageCallback loadListener;
    boolean loadFinished;
    private ImageLoader imageLoader;
    private ImageLoader.ImageContainer imageContainer;
    private Bitmap thumbnail;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        setImageUrlWithThumbnail(url, null, imageLoader);
    }

    /**
     * Like setImageUrl, but the thumbnail stands in for the default image until the full picture
     * has arrived.
     */
    public void setImageUrlWithThumbnail(String url, Bitmap thumbnail, ImageLoader imageLoader) {
        this.url = url;
        this.thumbnail = thumbnail;
        this.imageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImageId) {
        this.defaultImageId = defaultImageId;
    }

    public void setErrorImageResId(int errorImageId) {
        this.errorImageId = errorImageId;
    }

    /**
     * Told once the picture (or the error image) is in place.
     */
    public void setLoadImageCallback(DoraemonImageLoader.LoadImageCallback loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Starts a load unless one for the same url is already running or done. inLayoutPass makes the
     * listener post an immediate (cached) result rather than set it during layout.
     */
    void loadImageIfNecessary(boolean inLayoutPass) {
        if (imageLoader == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            cancelLoad();
            showPlaceholder();
            return;
        }
        if (imageContainer != null && url.equals(imageContainer.getRequestUrl())) {
            return;
        }
        cancelLoad();
        showPlaceholder();
        loadFinished = false;
        // Size 0 x 0 keeps the cache key equal to the one DoraemonImageLoader checks.
        imageContainer = imageLoader.get(url, new NetworkImageLoadListener(this, inLayoutPass), 0, 0);
    }

    private void cancelLoad() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
    }

    void showPlaceholder() {
        if (thumbnail != null) {
            setImageBitmap(thumbnail);
        } else if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    /**
     * Drops the running request; the next layout after re-attaching loads the url again.
     */
    @Override
    protected void onDetachedFromWindow() {
        cancelLoad();
        super.onDetachedFromWindow();
    }
}
