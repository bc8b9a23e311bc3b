package com.lorrarex.doraemon.customview.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Applies one filter to still pictures, for GPUImageView and for saving the filtered photo.
 */
public class GPUImage {

    /** How a picture is fitted into its view. */
    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    private GPUImageFilter filter = new GPUImageFilter();

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap of the picture as the filter renders it; the picture is left as it is. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
