package com.lorrarex.doraemon.customview.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrarex.doraemon.util.SystemUtils;

import java.io.File;

/**
 * Shows a picture file through its GPUImage's filter. The file is decoded at about screen size;
 * the full-size picture is filtered only when it is saved.
 */
public class GPUImageView extends ImageView {

    private final GPUImage gpuImage = new GPUImage();
    private Bitmap picture;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(jp.co.cyberagent.android.gpuimage.GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        render();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        setScaleType(scaleType == GPUImage.ScaleType.CENTER_CROP ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    /** A file that cannot be decoded leaves the view empty. */
    public void setImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int longest = Math.max(options.outWidth, options.outHeight);
        int limit = Math.max(SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
        options.inSampleSize = 1;
        while (limit > 0 && longest / (options.inSampleSize * 2) >= limit) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        picture = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        render();
    }

    private void render() {
        setImageBitmap(picture == null ? null : gpuImage.getBitmapWithFilterApplied(picture));
    }
}
