/*
 * Immutable query for overviews of a collection of tiles, with the device's udid and location.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;

import java.util.Collection;

public class OverviewsRequest {
    private final Collection<Tile> tiles;
    private final String udid;
    private final LatLong location;

    /**
     * The constructor takes udid first. The collection is stored by reference, not copied, so
     * later changes to it show through getTiles.
     */
    public OverviewsRequest(String udid, Collection<Tile> tiles, LatLong location) {
        this.tiles = tiles;
        this.udid = udid;
        this.location = location;
    }

    public Collection<Tile> getTiles() {
        return tiles;
    }

    public String getUdid() {
        return udid;
    }

    public LatLong getLocation() {
        return location;
    }

}
