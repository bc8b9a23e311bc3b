/* Stand-in for the AMap search services (an outside web service): a position in degrees. */
package com.amap.api.services.core;

public class LatLonPoint {

    public LatLonPoint(double latitude, double longitude) {
    }
}
