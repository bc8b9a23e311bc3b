/*
 * Holds one tile's summary: a Region and Tile with heat, thread counts, a server-given name, a
 * profile and favorite and visited flags. Only the thread count, the unread count and the custom
 * name have setters. equals and hashCode use just the region and the tile, so two entries for the
 * same tile in the same region match even when their counts or names differ.
 */
package com.lorrarex.doraemon.api.model.response;

import android.text.TextUtils;

import com.lorrarex.doraemon.util.DataUtils;

import java.io.Serializable;

public class Overview implements Serializable {
    private static final long serialVersionUID = 7186779296143495458L;
    private Region region;
    private Tile tile;
    private Heat heat;
    private int threadCount;
    private String name;
    private TileProfile profile;
    private boolean favorite;
    private boolean visited;
    private int unreadThreadCount;
    private String customName;

    public Tile getTile() {
        return tile;
    }

    public Heat getHeat() {
        return heat;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public String getName() {
        return name;
    }

    public Region getRegion() {
        return region;
    }

    public TileProfile getProfile() {
        return profile;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isVisited() {
        return visited;
    }

    public int getUnreadThreadCount() {
        return unreadThreadCount;
    }

    public void setUnreadThreadCount(int unreadThreadCount) {
        this.unreadThreadCount = unreadThreadCount;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /**
     * Takes the first non-empty value of customName and then name, and otherwise falls back to the
     * tile's point as formatted by DataUtils; e.g. customName "" with name "Park" gives "Park".
     */
    public String getDisplayName() {
        return !TextUtils.isEmpty(customName) ? customName
                : !TextUtils.isEmpty(name) ? name
                : DataUtils.formatLatLong(tile.getLatLong());
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Overview)) return false;
        Overview overview = (Overview) o;
        return (region != null ? region.equals(overview.region) : overview.region == null) && tile.equals(overview.tile);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, with a null region counted as 0, so
        // equal overviews always hash alike.
        int result = tile.hashCode();
        result = 31 * result + (region != null ? region.hashCode() : 0);
        return result;
    }
}
