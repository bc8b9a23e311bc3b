/*
 * Carries two LatLong values, current and last location, set at construction; no method here
 * changes them.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.graphics.model.LatLong;

public class GetCurrentLocationEvent
{
    private LatLong currentLocation, lastLocation;

    public GetCurrentLocationEvent(LatLong currentLocation, LatLong lastLocation)
    {
        this.currentLocation = currentLocation;
        this.lastLocation = lastLocation;
    }

    public LatLong getCurrentLocation()
    {
        return currentLocation;
    }

    public LatLong getLastLocation()
    {
        return lastLocation;
    }
}
