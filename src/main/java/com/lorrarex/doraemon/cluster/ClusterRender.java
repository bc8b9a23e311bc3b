/*
 * Supplies a background drawable for a cluster icon from its item count; a null result keeps the
 * default background.
 */
package com.lorrarex.doraemon.cluster;

import android.graphics.drawable.Drawable;

public interface ClusterRender {
    public Drawable getClusterIcon(int amount);
}
