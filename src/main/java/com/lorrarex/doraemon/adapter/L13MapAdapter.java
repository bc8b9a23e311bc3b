/*
 * Supplies the views and pixel sizes for the tiles of an L13 map. getViewType picks a kind for a
 * location, getView builds or recycles a view of that kind, and getSize measures it. Type 1
 * (CompositeTileView) is chosen when the custom-name overview has threads or any stored overview
 * is displayed as SELF; otherwise type 0 (L13CompositeTileView) is used. Sizes come from dimension
 * resources read once in the constructor, the overviews held in RegionMemoryStorage, and the
 * sticky CurrentSquareEvent on the default EventBus.
 */
package com.lorrarex.doraemon.adapter;

import android.content.Context;
import android.view.View;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.api.model.response.TileProfile;
import com.lorrarex.doraemon.cache.RegionMemoryStorage;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.CustomNameTileUtils;
import com.lorrarex.doraemon.graphics.view.CompositeBaseTileView;
import com.lorrarex.doraemon.graphics.view.CompositeTileView;
import com.lorrarex.doraemon.graphics.view.L13CompositeTileView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class L13MapAdapter extends MapAdapter {

    private final int compositeWidth;
    private final int compositeHeight;
    private final int subTileHeight;
    private final int tileMargin;

    public L13MapAdapter(Context context, Tile tile) {
        super(context, tile);
        // Two sub-tiles side by side, minus one edge line so the shared border is counted once;
        // with a sub width of 100 and a line of 2 this gives 198.
        compositeWidth = (int) (context.getResources().getDimension(R.dimen.sub_tile_width) * 2 - context.getResources().getDimension(R.dimen.tile_edge_line_width));
        subTileHeight = (int) context.getResources().getDimension(R.dimen.sub_tile_height);
        // Same rule vertically: two sub-tile heights less one edge line, so 100 and 2 give 198.
        compositeHeight = (int) (subTileHeight * 2 - context.getResources().getDimension(R.dimen.tile_edge_line_width));
        tileMargin = (int) context.getResources().getDimension(R.dimen.tile_margin);
    }

    @Override
    public View getView(LatLong latLong, View view) {
        CompositeBaseTileView baseTileView;
        switch (getViewType(latLong)) {
            case 1:
                // A recycled view is cast to the class for this type, so callers must pass back
                // only a view built for the same type; reset runs before the new tile is set.
                if (view == null) {
                    CompositeTileView compositeTileView = new CompositeTileView(context);
                    baseTileView = compositeTileView;
                } else {
                    CompositeTileView compositeTileView = (CompositeTileView) view;
                    compositeTileView.reset();
                    baseTileView = compositeTileView;
                }
                Tile childTile = new Tile(latLong, ZoomType.L13);
                baseTileView.setTile(childTile);
                ((CompositeTileView) baseTileView).layoutOverviews(RegionMemoryStorage.getInstance().getOverviewsByTile(childTile));
                break;

            case 0:
                if (view == null) {
                    L13CompositeTileView l13CompositeTileView = new L13CompositeTileView(context);
                    baseTileView = l13CompositeTileView;
                } else {
                    L13CompositeTileView l13CompositeTileView = (L13CompositeTileView) view;
                    baseTileView = l13CompositeTileView;
                    l13CompositeTileView.reset();
                }
                baseTileView.setTile(new Tile(latLong, ZoomType.L13));
                break;

            // getViewType only returns 0 or 1, so this branch yields null only for a type passed
            // in from elsewhere.
            default:
                baseTileView = null;
        }
        return baseTileView;
    }

    /**
     * Type 0 indicates a L13CompositeTileView, and type 1 indicates a CompositeTileView, used when
     * the tile has a custom name with threads or contains an overview displayed as SELF.
     *
     * @return either 0 or 1, semantics listed above
     */
    @Override
    public int getViewType(LatLong latLong) {
        Tile tile = new Tile(latLong, ZoomType.L13);
        Overview overview = CustomNameTileUtils.getOverview(tile);
        // The thread check comes first, so a custom-name overview with threads picks type 1
        // without scanning the stored overviews.
        if (overview != null && overview.getThreadCount() > 0) {
            return 1;
        } else {
            // A null result means the region has no stored overviews, so the tile falls through to
            // type 0.
            List<Overview> overviews = RegionMemoryStorage.getInstance().getOverviewsByTile(tile);
            if (overviews != null) {
                for (Overview o : overviews) {
                    if (o.getProfile().getDisplay() == TileProfile.Display.SELF) {
                        return 1;
                    }
                }
            }
            return 0;
        }
    }

    @Override
    public Size getSize(int type, LatLong latLong) {
        Size size;
        switch (type) {
            case 0:
                size = new Size(compositeWidth, compositeHeight);
                break;

            case 1:
                int height = 0;
                Tile tile = new Tile(latLong, ZoomType.L13);
                if (CustomNameTileUtils.hasOverview(tile)) {
                    height += subTileHeight;
                } else {
                    height += compositeHeight;
                }
                List<Overview> overviews = RegionMemoryStorage.getInstance().getOverviewsByTile(tile);
                if (overviews != null) {
                    for (Overview overview : overviews) {
                        if (overview.getProfile().getDisplay() == TileProfile.Display.SELF) {
                            if (isCurrentSquare(overview.getRegion().getId())) {
                                height += tileMargin + compositeHeight;
                            } else {
                                height += tileMargin + subTileHeight;
                            }
                        }
                    }
                }
                size = new Size(compositeWidth, height);
                break;

            default:
                size = null;
        }
        return size;
    }

    /**
     * True only when a sticky CurrentSquareEvent exists and the id is positive; ids of zero or
     * below never count as current.
     */
    private boolean isCurrentSquare(long squareId) {
        CurrentSquareEvent event = EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class);
        if (event != null) {
            if (squareId > 0) {
                return event.isCurrentSquare(squareId);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
