/*
 * Shows one L13 tile as four L14 sub tile views in a 2x2 grid. The constructor creates and places
 * the four children once. setTile then works out the L14 tile of each quarter from the L13 tile's
 * center and the L14 tile size, and hands it to the child at the same list index, so both loops
 * must keep the order 0 north-west, 1 north-east, 2 south-west, 3 south-east. reset clears this
 * view and each child, and type is only stored and returned here.
 */
package com.lorrarex.doraemon.customview.gridmap;

import android.content.Context;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * L13 tile drawn as its four L14 sub tiles (north-west, north-east, south-west, south-east) in a
 * 2x2 grid sharing their edge lines.
 */
public class L13TileView extends TileView {

    private final List<L14TileView> subTileViews = new ArrayList<>(4);
    private L13SpecialTileView.TileType type = L13SpecialTileView.TileType.NORMAL;

    public L13TileView(Context context) {
        super(context);
        zoomType = ZoomType.L13;
        int width = (int) getResources().getDimension(R.dimen.sub_tile_width);
        int height = (int) getResources().getDimension(R.dimen.sub_tile_height);
        int line = (int) getResources().getDimension(R.dimen.tile_edge_line_width);
        for (int i = 0; i < 4; i++) {
            L13SubTileView subTileView = new L13SubTileView(context);
            LayoutParams params = new LayoutParams(width, height);
            params.leftMargin = (i % 2) * (width - line);
            params.topMargin = (i / 2) * (height - line);
            addView(subTileView, params);
            subTileViews.add(subTileView);
        }
    }

    /**
     * Gives each sub tile the L14 tile in its quarter of this tile.
     */
    @Override
    public void setTile(Tile tile) {
        super.setTile(tile);
        LatLong center = MapUtils.getTileCenter(tile.getLatLong(), ZoomType.L13);
        LatLong subSize = MapUtils.getTileSize(ZoomType.L14);
        for (int i = 0; i < 4; i++) {
            // Indices 0-1 sit half an L14 tile north of the L13 center and 2-3 half a tile south;
            // even indices go half a tile west and odd ones east. Each result is the center of one
            // quarter, in the same order as the grid built in the constructor.
            double latitude = center.latitude + (i < 2 ? 0.5 : -0.5) * subSize.latitude;
            double longitude = center.longitude + (i % 2 == 0 ? -0.5 : 0.5) * subSize.longitude;
            subTileViews.get(i).setTile(new Tile(new LatLong(latitude, longitude), ZoomType.L14));
        }
    }

    @Override
    public void reset() {
        // The children hold their own tiles, so they are reset one by one after this view.
        super.reset();
        for (L14TileView subTileView : subTileViews) {
            subTileView.reset();
        }
    }

    public List<L14TileView> getSubTileViews() {
        return subTileViews;
    }

    public L13SpecialTileView.TileType getType() {
        return type;
    }

    public void setType(L13SpecialTileView.TileType type) {
        this.type = type;
    }
}
