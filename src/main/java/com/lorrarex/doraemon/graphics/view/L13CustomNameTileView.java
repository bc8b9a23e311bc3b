package com.lorrarex.doraemon.graphics.view;

import android.content.Context;

/**
 * Sub-tile-high tile of an L13 square that has a custom name and threads, shown in place of its
 * four sub tiles.
 */
public class L13CustomNameTileView extends L13SpecialTileView {

    public L13CustomNameTileView(Context context) {
        super(context);
    }
}
