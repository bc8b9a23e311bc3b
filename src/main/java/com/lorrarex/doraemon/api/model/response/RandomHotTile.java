/*
 * Pairs a tile with a region id; no setters exist, so callers can only read both.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class RandomHotTile implements Serializable {
    private static final long serialVersionUID = 5385851704730074122L;
    private Tile tile;
    private long regionId;

    public Tile getTile() {
        return tile;
    }

    public long getRegionId() {
        return regionId;
    }
}
