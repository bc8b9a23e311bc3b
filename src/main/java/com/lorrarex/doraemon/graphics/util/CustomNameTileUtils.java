/*
 * Keeps one process-wide map from API tiles to their overview. addOverview fills it, and after
 * register it follows rename events. Lookups rely on the API Tile's equals and hashCode.
 */
package com.lorrarex.doraemon.graphics.util;

import android.text.TextUtils;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.event.RenameSquareEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class CustomNameTileUtils {
    private static boolean registered = false;

    public static void register() {
        if(!registered) {
            registered = true;
            // The flag ensures repeated calls subscribe only one listener; 1 is the EventBus
            // priority.
            EventBus.getDefault().register(new RenameSubscriber(), 1);
        }
    }

    /** Public, as EventBus calls its method by reflection from its own package. */
    public static class RenameSubscriber {
        public void onEventMainThread(RenameSquareEvent event) {
            // An empty or null name drops the entry; any other name stores this overview,
            // replacing an earlier one.
            if (TextUtils.isEmpty(event.getCustomName())) {
                overviews.remove(event.getOverview().getTile());
            } else {
                overviews.put(event.getOverview().getTile(), event.getOverview());
            }
        }
    }

    static Map<Tile, Overview> overviews = new HashMap<>();

    /**
     * Keeps the first overview for a tile and returns false, changing nothing, on a duplicate.
     */
    public static boolean addOverview(Overview overview) {
        if (overviews.containsKey(overview.getTile()))
            return false;
        overviews.put(overview.getTile(), overview);
        return true;
    }

    public static Overview getOverview(Tile tile) {
        return overviews.get(tile);
    }

    public static boolean hasOverview(Tile tile) {
        return overviews.containsKey(tile);
    }
}
