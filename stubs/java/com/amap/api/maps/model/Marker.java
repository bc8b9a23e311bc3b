/* Stand-in for the AMap map SDK (a map renderer): a marker on the map. The map that added it
 * supplies removal and the info window. */
package com.amap.api.maps.model;

public abstract class Marker {

    private final LatLng position;

    protected Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public abstract void remove();

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();
}
