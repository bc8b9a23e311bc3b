/*
 * Stores region overviews for the life of the process, indexed both by region id and by the
 * level-13 tile that holds each overview's position. addOverviews accepts only overviews that have
 * a region not already stored, so the first overview for a region id wins, and nothing is ever
 * removed. Point lookups scan all regions and test whether each contains the point. Main-thread
 * event handlers apply post, delete and read events to the stored overview of the event's region.
 */
package com.lorrarex.doraemon.cache;

import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.PostSubjectEvent;
import com.lorrarex.doraemon.event.TileSubjectsReadEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.manager.CurrentSquareEventManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 地理区域Overview缓存
 *
 */
public class RegionMemoryStorage {

    private static RegionMemoryStorage instance;

    /**
     * Holds one overview per region id. Later overviews with the same id are ignored, not merged.
     */
    private final Map<Long, Overview> overviewsByRegion = new HashMap<Long, Overview>();

    /**
     * Holds the same Overview objects as overviewsByRegion, grouped under level-13 tiles in
     * insertion order.
     */
    private final Map<Tile, List<Overview>> overviewsByTile = new HashMap<>();

    public static synchronized RegionMemoryStorage getInstance() {
        if (instance == null) {
            instance = new RegionMemoryStorage();
        }
        return instance;
    }

    private RegionMemoryStorage() {
        EventBus.getDefault().register(this, 1);
    }

    /**
     * Returns true when at least one region is new, and only then triggers a refresh. Given
     * [A(region 5), B(region 5), C(no region)] on an empty store, only A is added and the result
     * is true.
     */
    public boolean addOverviews(List<Overview> overviews) {
        boolean hasNew = false;
        for (Overview overview : overviews) {
            if (overview.getRegion() != null && !overviewsByRegion.containsKey(overview.getRegion().getId())) {
                overviewsByRegion.put(overview.getRegion().getId(), overview);

                // Snaps the overview's position to the center of its level-13 tile, so that every
                // overview falling in the same tile shares one key.
                Tile tile =
                        new Tile(
                                MapUtils.getTileCenter(overview.getTile().getLatLong(), ZoomType.L13),
                                ZoomType.L13);
                List<Overview> list = overviewsByTile.get(tile);
                if (list == null) {
                    list = new LinkedList<>();
                    overviewsByTile.put(tile, list);
                }
                list.add(overview);
                hasNew = true;
            }
        }

        if (hasNew) {
            CurrentSquareEventManager.getInstance().refresh();
        }

        return hasNew;
    }

    public Overview getOverviewByRegion(long regionId) {
        return overviewsByRegion.get(regionId);
    }

    /**
     * Returns the live internal list, or null. The lookup only matches a Tile built with the same
     * level-13 center and zoom.
     */
    public List<Overview> getOverviewsByTile(Tile tile) {
        return overviewsByTile.get(tile);
    }

    /**
     * Returns the first containing region in HashMap iteration order, so the choice between
     * overlapping regions is not defined. Returns null when no region contains the point.
     */
    public Overview findOverviewAt(LatLong latlon) {
        Overview overview = null;
        for (Overview item : overviewsByRegion.values()) {
            if (item.getRegion().isInRegion(latlon)) {
                overview = item;
                break;
            }
        }

        return overview;
    }

    /**
     * getInstance() returns this same singleton, so the result is the stored region's own
     * containment test; an unknown id gives false.
     */
    public boolean isInRegion(LatLong latlon, long regionId) {
        return (getInstance().getOverviewByRegion(regionId) != null) && getInstance().getOverviewByRegion(regionId).getRegion().isInRegion(latlon);
    }

    /**
     * Uses the same scan as findOverviewAt but reports only whether a match exists.
     */
    public boolean hasOverviewAt(LatLong latlon) {
        boolean contains = false;
        for (Overview item : overviewsByRegion.values()) {
            if (item.getRegion().isInRegion(latlon)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public void onEventMainThread(PostSubjectEvent event) {
        // Unlike OverviewCache, this handler does no null or state check. Only subjects with a
        // positive region id reach a stored overview.
        long regionId = event.getPostSubjectWithState().getSubject().getRegionId();
        if (regionId > 0) {
            Overview overview = overviewsByRegion.get(regionId);
            if (overview != null) {
                event.processOverview(overview);
            }
        }
    }

    public void onEventMainThread(DeleteSubjectEvent event) {
        long regionId = event.getRegionId();
        if(regionId > 0){
            Overview overview = overviewsByRegion.get(regionId);
            if(overview != null){
                event.processOverview(overview);
            }
        }
    }

    /**
     * Read events without a positive region id leave this store unchanged.
     */
    public void onEventMainThread(TileSubjectsReadEvent event) {
        if (event.getRegionId() > 0) {
            Overview overview = overviewsByRegion.get(event.getRegionId());
            if (overview != null) {
                overview.setUnreadThreadCount(0);
            }
        }
    }
}
