package com.lorrarex.doraemon.graphics.view;

import android.content.Context;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One L13 square drawn as its four L14 sub tiles in a 2x2 grid sharing their edge lines. A region
 * covering the whole square is laid over the grid by showSpecialTile. A tap opens the square.
 */
public class L13CompositeTileView extends CompositeBaseTileView {

    /**
     * North-west, north-east, south-west, south-east.
     */
    private final List<SubTileView> subTileViews = new ArrayList<>(4);
    private L13SpecialTileView specialTileView;

    public L13CompositeTileView(Context context) {
        super(context);
        int width = (int) getResources().getDimension(R.dimen.sub_tile_width);
        int height = (int) getResources().getDimension(R.dimen.sub_tile_height);
        int line = (int) getResources().getDimension(R.dimen.tile_edge_line_width);
        for (int i = 0; i < 4; i++) {
            SubTileView subTileView = new SubTileView(context);
            LayoutParams params = new LayoutParams(width, height);
            params.leftMargin = (i % 2) * (width - line);
            params.topMargin = (i / 2) * (height - line);
            addView(subTileView, params);
            subTileViews.add(subTileView);
        }
        setOnClickListener(OPEN_SQUARE);
    }

    /**
     * Gives each sub tile the L14 tile in its quarter of this L13 tile.
     */
    @Override
    public void setTile(Tile tile) {
        super.setTile(tile);
        LatLong center = MapUtils.getTileCenter(tile.getLatLong(), ZoomType.L13);
        LatLong subSize = MapUtils.getTileSize(ZoomType.L14);
        for (int i = 0; i < 4; i++) {
            double latitude = center.latitude + (i < 2 ? 0.5 : -0.5) * subSize.latitude;
            double longitude = center.longitude + (i % 2 == 0 ? -0.5 : 0.5) * subSize.longitude;
            subTileViews.get(i).setTile(new Tile(new LatLong(latitude, longitude), ZoomType.L14));
        }
    }

    /**
     * Lays the overview of a region covering the whole square over the sub tiles.
     */
    public void showSpecialTile(Overview overview) {
        if (specialTileView == null) {
            specialTileView = new L13SpecialTileView(getContext());
            addView(specialTileView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        specialTileView.setVisibility(VISIBLE);
        specialTileView.setDisplayOverview(overview);
    }

    @Override
    public void reset() {
        super.reset();
        for (SubTileView subTileView : subTileViews) {
            subTileView.reset();
        }
        if (specialTileView != null) {
            specialTileView.reset();
            specialTileView.setVisibility(GONE);
        }
    }

    @Override
    public List<? extends TileView> getSubTileViews() {
        return subTileViews;
    }

    /**
     * One L14 cell. It is not clickable, so a tap reaches the square.
     */
    static class SubTileView extends SingleTileView {

        SubTileView(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.sub_tile_view;
        }

        @Override
        public void setDisplayOverview(Overview overview) {
            super.setDisplayOverview(overview);
            L13SpecialTileView.showUnreadMark(this, overview.getUnreadThreadCount());
        }

        @Override
        public void reset() {
            super.reset();
            L13SpecialTileView.showUnreadMark(this, 0);
        }
    }
}
