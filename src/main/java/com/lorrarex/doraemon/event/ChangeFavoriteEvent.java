/*
 * Pairs a Tile with a favourite flag; both are final, so the getters return exactly the values
 * given to the constructor.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Tile;

public class ChangeFavoriteEvent
{
    private final Tile tile;
    private final boolean isFavorite;

    public ChangeFavoriteEvent(Tile tile, boolean isFavorite)
    {
        this.tile = tile;
        this.isFavorite = isFavorite;
    }

    public Tile getTile()
    {
        return tile;
    }

    public boolean isFavorite()
    {
        return isFavorite;
    }
}
