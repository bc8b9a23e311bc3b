package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.widget.ImageView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.ScanAlbumFragment;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.util.SystemUtils;

/**
 * A square cell of the album grid: the picture's thumbnail, cropped to fill the cell.
 */
public class ScanPhotoItemView extends ImageView {

    public ScanPhotoItemView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Shows the default image until the thumbnail (a quarter of the screen wide) is decoded. */
    public void setScanImageData(ScanAlbumFragment.ScanImageData data) {
        int size = SystemUtils.getScreenWidth() / 4;
        DoraemonImageLoader.getInstance().display(data.getPath(), this, R.drawable.default_image, size, size);
    }
}
