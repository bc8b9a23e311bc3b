/*
 * Identifies a map tile by a point and a zoom level. Any point inside the same tile at that zoom
 * counts as the same tile. equals, hashCode and isInTile all hand the geometry to MapUtils, using
 * this tile's zoom.
 */
package com.lorrarex.doraemon.api.model.response;

import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tile implements Serializable {
    private static final long serialVersionUID = 4804773743173362494L;

    @SerializedName("point")
    private LatLong latLong;

    @SerializedName("zoom")
    private ZoomType zoomType;

    public Tile(LatLong latLong, ZoomType zoomType) {
        this.latLong = latLong;
        this.zoomType = zoomType;
    }

    public LatLong getLatLong() {
        return latLong;
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tile)) return false;

        Tile tile = (Tile) o;
        // Different zoom levels never match, so one point at two zooms gives two unequal tiles.
        if (zoomType != tile.zoomType) return false;
        return latLong != null ? MapUtils.isInSameTile(latLong, tile.getLatLong(), zoomType) : tile.latLong == null;
    }

    @Override
    public int hashCode() {
        // Hashes the tile's centre instead of the raw point, so equal tiles that hold different
        // points within one tile get the same hash.
        int result = latLong != null ? MapUtils.getTileCenter(latLong, zoomType).hashCode() : 0;
        result = 31 * result + (zoomType != null ? zoomType.hashCode() : 0);
        return result;
    }

    public boolean isInTile(LatLong latLong) {
        return MapUtils.isInSameTile(this.latLong, latLong, zoomType);
    }
}
