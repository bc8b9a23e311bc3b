/*
 * Receives the clicked cluster marker together with the live list of items grouped under it.
 */
package com.lorrarex.doraemon.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

public interface ClusterClickListener {

    void onClusterClick(Marker marker, List<ClusterItem> clusterItem);
}
