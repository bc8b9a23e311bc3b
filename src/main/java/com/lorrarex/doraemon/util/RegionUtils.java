/*
 * Keeps a static, process-wide registry of region overviews keyed by region id, filled by
 * registerOverview and emptied by clearOverviews, and answers which registered region contains a
 * point.
 */
package com.lorrarex.doraemon.util;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.graphics.model.LatLong;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to track region overviews by region id along with coordinates-to-region lookup.
 */
public class RegionUtils {

    /**
     * Not synchronized; registering a second overview with the same region id replaces the first.
     */
    private static final Map<Long,Overview> regionsById = new HashMap<>();

    public static void registerOverview(Overview overview) {
        regionsById.put(overview.getRegion().getId(), overview);
    }

    public static Overview getOverviewById(long id) {
        return regionsById.get(id);
    }

    public static Collection<Overview> getAllOverviews() {
        return regionsById.values();
    }

    /**
     * Scans in HashMap order and returns the first region that matches, so with overlapping
     * regions which one wins is not defined; returns null when none contains the point.
     */
    public static Overview findOverviewAt(LatLong latLong) {
        for (Overview overview: regionsById.values()) {
            if (overview.getRegion().isInRegion(latLong)) {
                return overview;
            }
        }
        return null;
    }

    /**
     * An unknown id gives false rather than an exception.
     */
    public static boolean isLocationInRegion(LatLong latLong, long regionId) {
        return getOverviewById(regionId) != null && getOverviewById(regionId)
                .getRegion()
                .isInRegion(latLong);
    }

    public static void clearOverviews() {
        regionsById.clear();
    }
}
