/* Stand-in for the AMap map SDK (a map renderer): a polygon drawn on the map. The app keeps no
 * handle to its polygons; they go when the map is cleared. */
package com.amap.api.maps.model;

public class Polygon {

    private final PolygonOptions options;

    public Polygon(PolygonOptions options) {
        this.options = options;
    }

    public PolygonOptions getOptions() {
        return options;
    }
}
