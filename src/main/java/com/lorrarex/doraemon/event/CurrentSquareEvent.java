/*
 * Records the current square as either a Region or a Tile, plus an optional Overview, and answers
 * whether a given region id, tile or overview refers to that square. Each constructor fills one of
 * region and tile and leaves the other null. A region match only compares ids, while a tile match
 * uses Tile.equals.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Region;
import com.lorrarex.doraemon.api.model.response.Tile;

public class CurrentSquareEvent
{
    private final Region region;
    private final Tile tile;
    private Overview overview; // optional

    public CurrentSquareEvent(Region region)
    {
        this.region = region;
        tile = null;
    }

    public CurrentSquareEvent(Tile tile)
    {
        this.tile = tile;
        region = null;
    }

    public CurrentSquareEvent(Overview overview)
    {
        // When the overview has a region, tile stays null even if the overview also has a tile, so
        // only region matching can succeed.
        this.tile = overview.getRegion() == null ? overview.getTile() : null;
        this.region = overview.getRegion() != null ? overview.getRegion() : null;
        this.overview = overview;
    }

    public void setOverview(Overview overview)
    {
        this.overview = overview;
    }

    public Overview getOverview()
    {
        return overview;
    }

    public boolean isCurrentSquare(long regionId)
    {
        // Ids of zero or below are rejected; a tile-based event (region null) answers false for
        // any valid id.
        if (regionId <= 0)
            throw new IllegalStateException("regionId cannot be <= 0");
        return region != null && regionId == region.getId();
    }

    public boolean isCurrentSquare(Tile tile)
    {
        if (tile == null)
            throw new IllegalStateException("tile cannot be null.");
        // If this event holds no tile, equals with null gives false.
        return tile.equals(this.tile);
    }

    public boolean isCurrentSquare(Overview overview)
    {
        // The overview's region decides the check: with a region its id is compared, otherwise its
        // tile, and a null tile there throws.
        return overview.getRegion() != null ? isCurrentSquare(overview.getRegion().getId()) : isCurrentSquare(overview.getTile());
    }

    public Region getRegion()
    {
        return region;
    }

    public Tile getTile()
    {
        return tile;
    }
}
