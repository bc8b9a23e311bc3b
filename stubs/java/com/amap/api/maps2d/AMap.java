/* Stand-in for the AMap 2D map SDK (a map renderer with the same API as com.amap.api.maps):
 * the plain stand-in map of com.amap.api.maps. */
package com.amap.api.maps2d;

public class AMap extends com.amap.api.maps.AMap {

    AMap() {
    }
}
