/* Stand-in for the AMap map SDK (a map renderer): a marker image, either a ready bitmap or a
 * drawable resource that the map decodes with its own resources. */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {

    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * The image; null for a resource image the map has not drawn yet.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Used by the stand-in map view: decodes a resource image once with the map's resources.
     */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return bitmap;
    }
}
