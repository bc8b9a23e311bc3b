/*
 * Wraps a list of favourite Overviews, stored as the same reference passed in, with the wall-clock
 * time in milliseconds when the event was built.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Overview;

import java.util.List;

public class GetFavoritesEvent
{
    private long timestamp;
    private List<Overview> favorites;

    public GetFavoritesEvent(List<Overview> favorites)
    {
        this.favorites = favorites;
        this.timestamp = System.currentTimeMillis();
    }

    public List<Overview> getFavorites()
    {
        return favorites;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
