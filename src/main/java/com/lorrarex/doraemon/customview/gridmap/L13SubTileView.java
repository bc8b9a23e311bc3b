/*
 * One of the four L14 cells that an L13TileView creates and places in its grid, built on the sub
 * tile layout.
 */
package com.lorrarex.doraemon.customview.gridmap;

import android.content.Context;

import com.lorrarex.doraemon.R;

/**
 * One L14 cell of an L13TileView.
 */
public class L13SubTileView extends L14TileView {

    public L13SubTileView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sub_tile_view;
    }
}
