/*
 * Identifies a square whose subjects were read, either by Tile, leaving regionId 0, or by region
 * id, leaving tile null; receivers can test tile for null to tell which.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Tile;

public class TileSubjectsReadEvent
{
    private final Tile tile;
    private final long regionId;

    public TileSubjectsReadEvent(Tile tile)
    {
        this.tile = tile;
        this.regionId = 0;
    }

    public TileSubjectsReadEvent(long regionId)
    {
        this.tile = null;
        this.regionId = regionId;
    }

    public Tile getTile()
    {
        return tile;
    }

    public long getRegionId()
    {
        return regionId;
    }
}
