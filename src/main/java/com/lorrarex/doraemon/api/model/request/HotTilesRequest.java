/*
 * Immutable query for hot tiles, carrying the device's udid and current location as given to the
 * constructor.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.graphics.model.LatLong;

public class HotTilesRequest {
    private final String udid;
    private final LatLong currentLocation;

    public HotTilesRequest(String udid, LatLong currentLocation) {
        this.udid = udid;
        this.currentLocation = currentLocation;

    }

    public LatLong getCurrentLocation() {
        return currentLocation;
    }

    public String getUdid() {
        return udid;
    }

}
