package com.lorrarex.doraemon.customview.gridmap;

import android.content.Context;

import com.lorrarex.doraemon.R;

/**
 * L14 tile of an overview without a region.
 */
public class L14CommonTileView extends L14TileView {

    public L14CommonTileView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sub_tile_view;
    }
}
