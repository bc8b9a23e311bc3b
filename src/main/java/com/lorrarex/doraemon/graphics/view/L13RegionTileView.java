package com.lorrarex.doraemon.graphics.view;

import android.content.Context;

/**
 * Sub-tile-high tile of a region shown beside its L13 tile (a region that is not the current
 * square).
 */
public class L13RegionTileView extends L13SpecialTileView {

    public L13RegionTileView(Context context) {
        super(context);
    }
}
