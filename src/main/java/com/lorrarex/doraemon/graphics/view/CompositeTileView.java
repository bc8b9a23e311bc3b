/*
 * Stacks child tile views vertically by a running top margin in RelativeLayout.LayoutParams.
 * layoutOverviews orders them against this view's own tile: north-west region, north-east region,
 * a middle tile, south-west region, then south-east region, taking at most one overview per slot.
 * The middle slot is a custom-name tile when an overview or CustomNameTileUtils supplies one with
 * threads, otherwise a composite tile. Between layouts, reset removes every child, resets it and
 * parks it in a RecycleBin keyed by view kind, and the next layout reuses those views before
 * building new ones.
 */
package com.lorrarex.doraemon.graphics.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.CustomNameTileUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CompositeTileView extends CompositeBaseTileView {
    /**
     * Resource dimensions are read once, when the class loads, from the application instance and
     * truncated to whole pixels.
     */
    private static final int subTileHeight = (int) DoraemonApplication.getInstance().getResources()
            .getDimension(R.dimen.sub_tile_height);
    /**
     * A composite tile spans two sub tiles that share one edge line, e.g. 40 px sub tiles and a 2
     * px line give 80 - 2 = 78 px.
     */
    private static final int compositeTileHeight = (int) (
            subTileHeight * 2 - DoraemonApplication.getInstance().getResources()
                    .getDimension(R.dimen.tile_edge_line_width)
    );
    private static final int tileMargin = (int) DoraemonApplication.getInstance().getResources()
            .getDimension(R.dimen.tile_margin);

    /**
     * Outlives individual layouts: reset fills it with removed children and layoutOverviews drains
     * it, using keys 0 to 3 as listed in reset.
     */
    private final RecycleBin recycleBin = new RecycleBin();

    public CompositeTileView(Context context) {
        super(context);
    }

    public CompositeTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompositeTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void layoutOverviews(List<Overview> overviewList) {

        // Works on a copy so the removals below never touch the caller's list; null is treated as
        // no overviews.
        final List<Overview> tempOverviewList = overviewList == null ? Collections.<Overview>emptyList() : new ArrayList<>(overviewList);

        int top = 0;
        boolean already = false;
        // North-west slot: the first overview with a region whose tile has greater latitude and
        // smaller longitude than this tile.
        for (Overview overview : tempOverviewList) {
            if (overview.getRegion() == null) {
                continue;
            }
            LatLong latLong = overview.getTile().getLatLong();
            if (latLong.latitude > this.tile.getLatLong().latitude &&
                    latLong.longitude < this.tile.getLatLong().longitude) {
                L13SpecialTileView specialTileView = addSpecialTile(overview, top);
                // Advance the running offset by the placed view's height plus the margin, e.g. a
                // 40 px region tile with a 4 px margin moves top from 0 to 44.
                top += specialTileView.getLayoutParams().height + tileMargin;
                // Removing while iterating works only because the loop breaks right after;
                // continuing would make the ArrayList iterator throw
                // ConcurrentModificationException.
                tempOverviewList.remove(overview);
                break;
            }
        }

        // North-east slot: greater latitude and greater longitude than this tile.
        for (Overview overview : tempOverviewList) {
            if (overview.getRegion() == null) {
                continue;
            }
            LatLong latLong = overview.getTile().getLatLong();
            if (latLong.latitude > this.tile.getLatLong().latitude &&
                    latLong.longitude > this.tile.getLatLong().longitude) {
                L13SpecialTileView specialTileView = addSpecialTile(overview, top);
                top += specialTileView.getLayoutParams().height + tileMargin;
                tempOverviewList.remove(overview);
                break;
            }
        }

        // First middle choice: an overview without a region that has a non-empty custom name and
        // at least one thread.
        for (Overview overview : tempOverviewList) {
            if (overview.getRegion() == null && !TextUtils.isEmpty(overview.getCustomName()) &&
                    overview.getThreadCount() > 0) {
                // Pool key 3 holds custom-name views; null from the pool means none is free, so a
                // new one is built.
                L13CustomNameTileView specialTileView = (L13CustomNameTileView) recycleBin
                        .obtain(3);
                if (specialTileView == null) {
                    specialTileView = new L13CustomNameTileView(getContext());
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, subTileHeight
                );
                layoutParams.topMargin = top;
                specialTileView.setLayoutParams(layoutParams);
                specialTileView.setDisplayOverview(overview);
                addView(specialTileView);
                top += subTileHeight + tileMargin;
                // Marks the middle slot as filled so neither fallback below adds a second middle
                // tile.
                already = true;
                break;
            }
        }

        if (!already) {
            // Second middle choice: the overview CustomNameTileUtils returns for this tile, used
            // only when non-null with threads; this view is given the tile rather than an
            // overview.
            Overview overview = CustomNameTileUtils.getOverview(tile);
            if (overview != null && overview.getThreadCount() > 0) {
                L13CustomNameTileView specialTileView = (L13CustomNameTileView) recycleBin
                        .obtain(3);
                if (specialTileView == null) {
                    specialTileView = new L13CustomNameTileView(getContext());
                }
                specialTileView.setTile(tile);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, subTileHeight
                );
                layoutParams.topMargin = top;
                specialTileView.setLayoutParams(layoutParams);
                addView(specialTileView);
                top += subTileHeight + tileMargin;
                already = true;
            }
        }

        // Last middle choice: a composite tile from pool key 0, two sub tiles tall.
        if (!already) {
            L13CompositeTileView compositeTile = (L13CompositeTileView) recycleBin.obtain(0);
            if (compositeTile == null) {
                compositeTile = new L13CompositeTileView(getContext());
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, compositeTileHeight
            );
            layoutParams.topMargin = top;
            compositeTile.setLayoutParams(layoutParams);
            compositeTile.setTile(tile);
            addView(compositeTile);
            top += compositeTileHeight + tileMargin;
        }


        // South-west slot: smaller latitude and smaller longitude than this tile.
        for (Overview overview : tempOverviewList) {
            if (overview.getRegion() == null) {
                continue;
            }
            LatLong latLong = overview.getTile().getLatLong();
            if (latLong.latitude < this.tile.getLatLong().latitude &&
                    latLong.longitude < this.tile.getLatLong().longitude) {
                L13SpecialTileView specialTileView = addSpecialTile(overview, top);
                top += specialTileView.getLayoutParams().height + tileMargin;
                tempOverviewList.remove(overview);
                break;
            }
        }

        // South-east slot is the last one, so neither the offset nor the list needs updating
        // afterwards.
        for (Overview overview : tempOverviewList) {
            if (overview.getRegion() == null) {
                continue;
            }
            LatLong latLong = overview.getTile().getLatLong();
            if (latLong.latitude < this.tile.getLatLong().latitude &&
                    latLong.longitude > this.tile.getLatLong().longitude) {
                addSpecialTile(overview, top);
                break;
            }
        }

        // Views left unused in the pool are detached from any previous parent
        recycleBin.detachViews();

        setLayoutDirection(this);
    }

    /**
     * Adds a region-backed tile at the given offset and returns it so the caller can read its
     * height. If the sticky CurrentSquareEvent marks this overview as the current square, it uses
     * an L13SpecialTileView from pool 2 at composite height; otherwise an L13RegionTileView from
     * pool 1 at sub tile height. With no sticky event posted, every overview takes the region
     * branch.
     */
    private L13SpecialTileView addSpecialTile(Overview overview, int top) {
        CurrentSquareEvent event = EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class);
        RelativeLayout.LayoutParams layoutParams;
        L13SpecialTileView specialTileView;
        if (event != null && event.isCurrentSquare(overview)) {
            specialTileView = (L13SpecialTileView) recycleBin.obtain(2);
            if (specialTileView == null) {
                specialTileView = new L13SpecialTileView(getContext());
            }
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    compositeTileHeight);
        }
        else {
            specialTileView = (L13RegionTileView) recycleBin.obtain(1);
            if (specialTileView == null) {
                specialTileView = new L13RegionTileView(getContext());
            }
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    subTileHeight);
        }

        layoutParams.topMargin = top;
        specialTileView.setLayoutParams(layoutParams);
        specialTileView.setDisplayOverview(overview);
        addView(specialTileView);
        return specialTileView;
    }

    @Override
    public void reset() {
        super.reset();

        // Walks children from last to first so removeViewAt does not shift the indices still to be
        // visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            TileView tileView = (TileView) getChildAt(i);
            removeViewAt(i);

            // Pool keys: 0 composite, 1 region, 2 special, 3 custom name
            int type = 0;
            // L13RegionTileView is assigned to an L13SpecialTileView variable in addSpecialTile,
            // so it is a subtype and must be tested before L13SpecialTileView or it would land in
            // pool 2; any other TileView keeps key 0.
            if (tileView instanceof L13CompositeTileView) {
                type = 0;
            } else if (tileView instanceof L13RegionTileView) {
                type = 1;
            } else if (tileView instanceof L13CustomNameTileView){
                type = 3;
            } else if (tileView instanceof L13SpecialTileView){
                type = 2;
            }
            // Reset happens before pooling, so views come out of the bin already reset.
            tileView.reset();

            recycleBin.put(type, tileView);
        }
    }

    @Override
    public List<TileView> getSubTileViews() {

        // Builds a fresh list on each call in child order, which is the top-to-bottom order in
        // which layoutOverviews adds views.
        List<TileView> result = new LinkedList<>();

        for (int i = 0; i < getChildCount(); i++) {

            result.add((TileView) getChildAt(i));
        }

        return result;
    }

    /**
     * Pools views in per-key lists; the caller chooses the keys and must cast what it obtains back
     * to the kind it stored under that key.
     */
    private static class RecycleBin<T extends View> {

        private Map<Integer, List<T>> viewPools = new HashMap<>();

        public void put(int key, T view) {
            List impl = viewPools.get(key);
            if (impl == null) {
                impl = new LinkedList<>();
                viewPools.put(key, impl);
            }
            impl.add(view);
        }

        /**
         * Hands out the oldest pooled view for the key and removes it from the pool; returns null
         * when the key was never used or its list is empty.
         */
        public T obtain(int key) {
            List<T> list = viewPools.get(key);
            if (list != null && !list.isEmpty()) {
                return list.remove(0);
            }

            return null;
        }

        /**
         * Removes each pooled view from any parent it still has, while leaving every view in its
         * pool for later reuse.
         */
        public void detachViews() {
            for (Map.Entry<Integer, List<T>> entry : viewPools.entrySet()) {
                for (View view : entry.getValue()) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                }
            }
        }
    }
}
