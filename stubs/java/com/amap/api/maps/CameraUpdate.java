/* Stand-in for the AMap map SDK (a map renderer): a camera move, made by CameraUpdateFactory
 * and applied by AMap.moveCamera. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera after this move, from the map's current camera and view size.
     */
    abstract CameraPosition apply(AMap map);
}
