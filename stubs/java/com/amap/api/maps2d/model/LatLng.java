/* Stand-in for the AMap 2D map SDK (a map renderer with the same API as com.amap.api.maps):
 * a geographic position in degrees. */
package com.amap.api.maps2d.model;

public class LatLng extends com.amap.api.maps.model.LatLng {

    public LatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
