package com.lorrarex.doraemon.customview.gridmap;

import android.content.Context;

import com.lorrarex.doraemon.R;

/**
 * L13-size tile of one region: blue when it is the current square, else pink.
 */
public class L13SpecialTileView extends L14TileView {

    public enum TileType {
        NORMAL, CURRENT
    }

    public L13SpecialTileView(Context context) {
        super(context);
        setType(TileType.NORMAL);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sub_tile_view;
    }

    public void setType(TileType type) {
        setBackgroundResource(type == TileType.CURRENT ? R.color.blue : R.color.pink);
    }
}
