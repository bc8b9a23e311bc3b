/*
 * Immutable request for sharing a map tile within a region. Unlike the other share requests, it
 * keeps a whole Tile object and exposes it only as a text key.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.api.model.response.Tile;

public class ShareTileRequest {

    private final ShareTarget target;
    private final Tile tile;
    private final long regionId;

    public ShareTileRequest(ShareTarget target, Tile tile, long regionId) {
        this.target = target;
        this.tile = tile;
        this.regionId = regionId;
    }

    public ShareTarget getTarget() {
        return target;
    }

    public long getRegionId() {
        return regionId;
    }

    /**
     * Builds latitude_longitude_zoom text, for example a tile at 31.2, 121.5 with zoom L13 gives
     * "31.2_121.5_L13". A null tile gives null, while a tile with a null LatLong or zoom type
     * throws NullPointerException.
     */
    public String getTile() {
        return tile != null ? String.valueOf(tile.getLatLong().latitude) + "_" + String.valueOf(tile.getLatLong().longitude) +
                "_" + tile.getZoomType().toString() : null;
    }
}
