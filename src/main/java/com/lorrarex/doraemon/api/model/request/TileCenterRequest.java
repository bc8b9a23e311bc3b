/*
 * Immutable request naming a map point by latitude and longitude together with a ZoomType level.
 */
package com.lorrarex.doraemon.api.model.request;

public class TileCenterRequest {

    private final double latitude;
    private final double longitude;
    private final ZoomType zoomType;

    /**
     * Coordinates are plain doubles stored as given, with no range check on latitude or longitude.
     */
    public TileCenterRequest(double latitude, double longitude, ZoomType zoomType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoomType = zoomType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public ZoomType getZoomType() {
        return zoomType;
    }
}
