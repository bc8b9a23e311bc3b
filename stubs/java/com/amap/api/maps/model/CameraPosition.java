/* Stand-in for the AMap map SDK (a map renderer): where the camera looks (the point at the
 * view's centre) and its zoom level. */
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
