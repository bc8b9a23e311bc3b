/*
 * Immutable payload naming a tile with a new name, tagged with the device's udid; all three values
 * are fixed at construction.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.api.model.response.Tile;

public class ChangeAreaNameRequest {

    private final Tile tile;
    private final String name;
    private final String udid;

    public ChangeAreaNameRequest(Tile tile, String name, String udid) {
        this.tile = tile;
        this.name = name;
        this.udid = udid;
    }

    public Tile getTile() {
        return tile;
    }

    public String getName() {
        return name;
    }

    public String getUdid() {
        return udid;
    }
}
