/*
 * Immutable report of a tile, carrying the reporting device's udid.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.api.model.response.Tile;

public final class ReportTile {
    private final String udid;
    private final Tile tile;

    public ReportTile(String udid, Tile tile) {
        this.udid = udid;
        this.tile = tile;
    }

    public String getUdid() {
        return udid;
    }

    public Tile getTile() {
        return tile;
    }
}
