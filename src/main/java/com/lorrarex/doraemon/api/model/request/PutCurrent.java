/*
 * Immutable payload pairing a tile with the device's udid, both fixed at construction.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.api.model.response.Tile;

public class PutCurrent {
    private final Tile tile;
    private final String udid;


    public PutCurrent(Tile tile, String udid) {
        this.tile = tile;
        this.udid = udid;
    }

    public Tile getTile() {
        return tile;
    }

    public String getUdid() {
        return udid;
    }

}
