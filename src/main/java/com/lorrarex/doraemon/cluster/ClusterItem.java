/*
 * Any object that can be clustered; clustering uses only its position.
 */
package com.lorrarex.doraemon.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * 点元素
 *
 */
public interface ClusterItem {
    LatLng getPosition();
}
