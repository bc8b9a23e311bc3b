/*
 * Payload that names a favorite tile for a device, with an optional region.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.api.model.response.Tile;

public class MarkAndDeleteFavoriteRequest {
    private Tile tile;
    /**
     * Boxed so it stays null when the two-argument constructor is used, which tells an absent
     * region apart from region 0.
     */
    private Long regionId;
    private final String udid;


    public MarkAndDeleteFavoriteRequest(String udid, Tile tile) {
        this.udid = udid;
        this.tile = tile;
    }

    public MarkAndDeleteFavoriteRequest(String udid, Tile tile, long regionId) {
        this.udid = udid;
        this.tile = tile;
        this.regionId = regionId;
    }

    public String getUdid() {
        return udid;
    }

    public Tile getTile() {
        return tile;
    }

    public Long getRegionId() {
        return regionId;
    }
}
