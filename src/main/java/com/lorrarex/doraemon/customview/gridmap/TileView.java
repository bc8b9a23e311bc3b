/*
 * Base for grid-map cells. It holds the tile, the overview shown on it, a zoom level that
 * subclasses set, and a pending-request flag. It answers favorite checks from the sticky
 * GetFavoritesEvent. reset clears everything except zoomType so a cell can be reused.
 */
package com.lorrarex.doraemon.customview.gridmap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.event.GetFavoritesEvent;
import com.lorrarex.doraemon.util.DataUtils;

import de.greenrobot.event.EventBus;

abstract public class TileView extends RelativeLayout {
    protected Tile tile;
    protected Overview displayOverview;
    protected ZoomType zoomType;
    private boolean hasPendingRequest;

    public TileView(final Context context) {
        super(context);
    }

    public TileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TileView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Matching the displayed overview comes first; with none shown, it looks for any favorite on
     * the same tile. It returns false when no favorites event has been posted or when neither
     * field is set.
     */
    protected boolean isFavorite() {
        boolean favorite = false;
        GetFavoritesEvent event = EventBus.getDefault().getStickyEvent(GetFavoritesEvent.class);
        if (event != null) {
            if (displayOverview != null) {
                favorite = DataUtils.containsOverview(event.getFavorites(), displayOverview);
            } else if (tile != null) {
                favorite = DataUtils.findOverviewByTile(event.getFavorites(), tile) != null;
            }
        }
        return favorite;
    }

    protected boolean isFavoriteEnabled() {
        return false;
    }

    public void setTile(final Tile tile) {
        this.tile = tile;
    }

    public Tile getTile() {
        return tile;
    }

    public void reset() {
        // zoomType is left alone because subclasses assign it once, in their constructors.
        tile = null;
        displayOverview = null;
        hasPendingRequest = false;
    }

    public void setDisplayOverview(final Overview displayOverview) {
        this.displayOverview = displayOverview;
    }

    public Overview getDisplayOverview() {
        return displayOverview;
    }

    /**
     * This flag is only stored here, and reset sets it back to false.
     */
    public void setHasPendingRequest(boolean hasPendingRequest) {
        this.hasPendingRequest = hasPendingRequest;
    }

    public boolean hasPendingRequest() {
        return hasPendingRequest;
    }
}
