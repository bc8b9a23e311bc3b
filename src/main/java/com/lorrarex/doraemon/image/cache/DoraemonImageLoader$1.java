package com.lorrarex.doraemon.image.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lorrarex.doraemon.util.FileUtils;

/**
 * Decodes a local file off the main thread, then caches and shows it only if the view still
 * carries this key.
 */
class DoraemonImageLoader$1 extends AsyncTask {
    DoraemonImageLoader$1(DoraemonImageLoader loader, int width, int height, String path, ImageView imageView, String tagKey, DoraemonImageLoader.LoadImageCallback callback) {
        super();
        this.outer = loader;
        this.width = width;
        this.height = height;
        this.path = path;
        this.imageView = imageView;
        this.tagKey = tagKey;
        this.callback = callback;
    }


    protected Object doInBackground(Object[] params) {
        return this.decodeBitmap(params);
    }


    protected void onPostExecute(Object result) {
        this.showBitmap((Bitmap) result);
    }

    protected Bitmap decodeBitmap(Object[] params) {
        Bitmap bitmap;
        // Both sizes must be positive for a scaled load. Otherwise the file is decoded at full
        // size.
        if (this.width > 0 && this.height > 0) {
            bitmap = FileUtils.loadBitmap(this.path, this.width, this.height);
        } else {
            bitmap = FileUtils.decodeBitmap(this.path);
        }
        // Cached only while the tag still matches. The view's tag must be a String, or the cast
        // throws.
        if(bitmap != null && ((String)this.imageView.getTag()).equals(this.tagKey)) {
            this.outer.memoryCache.putBitmap(this.tagKey, bitmap);
        }

        return bitmap;
    }


    /**
     * Runs on the main thread. The callback fires for any decoded bitmap, even when the view moved
     * on. It never fires when decoding returned null.
     */
    protected void showBitmap(Bitmap bitmap) {
        if(bitmap != null) {
            if(((String)this.imageView.getTag()).equals(this.tagKey)) {
                this.imageView.setImageDrawable(new BitmapDrawable(this.outer.context.getResources(), bitmap));
            }

            if(this.callback != null) {
                this.callback.onImageLoaded();
            }
        }

    }

    final DoraemonImageLoader outer;
    final int width;
    final int height;
    final String path;
    final ImageView imageView;
    final String tagKey;
    final DoraemonImageLoader.LoadImageCallback callback;
};
