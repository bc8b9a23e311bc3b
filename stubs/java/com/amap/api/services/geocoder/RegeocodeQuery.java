/* Stand-in for the AMap search services (an outside web service): a reverse-geocode request
 * for the area within radius metres of a point, in the given coordinate system. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
    }
}
