/*
 * Abstract TileView built from other tile views and exposing them through getSubTileViews; its
 * three constructors only forward to TileView.
 */
package com.lorrarex.doraemon.graphics.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

public abstract class CompositeBaseTileView extends TileView {
    public CompositeBaseTileView(Context context) {
        super(context);
    }

    public CompositeBaseTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompositeBaseTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each implementation decides which of its child tile views count as sub tiles.
     */
    public abstract List<? extends TileView> getSubTileViews();

}
