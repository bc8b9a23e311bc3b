package com.lorrarex.doraemon.image.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SystemUtils;

import java.io.File;

/**
 * Loads a local file scaled to the screen size. No tag check is made, so the result is shown even
 * if the view has been reused.
 */
class DoraemonImageLoader$6 extends AsyncTask {
    DoraemonImageLoader$6(DoraemonImageLoader loader, String nix, ImageView doraemon) {
        super();
        this.outer = loader;
        this.path = nix;
        this.imageView = doraemon;
    }

    protected Object doInBackground(Object[] params) {
        return this.decodeFile(params);
    }


    protected void onPostExecute(Object result) {
        this.showBitmap((Bitmap) result);
    }

    protected Bitmap decodeFile(Object[] params) {
        File file = new File(this.path);
        // A missing path or a directory gives null, and the view is left unchanged.
        return file.isFile()?FileUtils.loadBitmap(this.path, SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight()):null;
    }

    protected void showBitmap(Bitmap bitmap) {
        if(bitmap != null) {
            this.imageView.setImageBitmap(bitmap);
        }

    }

    final DoraemonImageLoader outer;
    final String path;
    final ImageView imageView;
}
