/* Stand-in for the AMap 2D map SDK (a map renderer with the same API as com.amap.api.maps):
 * the plain stand-in map view of com.amap.api.maps. */
package com.amap.api.maps2d;

import android.content.Context;

public class MapView extends com.amap.api.maps.MapView {

    public MapView(Context context) {
        super(context, new AMap());
    }

    @Override
    public AMap getMap() {
        return (AMap) super.getMap();
    }
}
