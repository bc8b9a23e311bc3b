/*
 * Represents one group of map items. Its screen point and map position come from the item that
 * created it and never move as more items join. ClusterOverlay uses the screen point as the center
 * for distance tests and stores the marker drawn for the group.
 */
package com.lorrarex.doraemon.cluster;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

class Cluster {

    /**
     * Null until addClusterMarker draws the group; onMarkerClick compares clicked markers against
     * it.
     */
    private Marker marker;

    private Point screenPoint;
    private LatLng latLng;
    private List<ClusterItem> items;

    Cluster(Point point, LatLng latlng) {
        this.screenPoint = point;
        this.latLng = latlng;
        items = new ArrayList<ClusterItem>();
    }

    // 添加marker
    void addItem(ClusterItem mClusterItem) {
        items.add(mClusterItem);
    }

    // cluster中marker的个数
    int getItemCount() {
        return items.size();
    }

    // 返回cluster的屏幕坐标
    Point getScreenPoint() {
        return screenPoint;
    }

    // 返回cluster的地图坐标
    LatLng getLatLng() {
        return latLng;
    }

    void setMarker(Marker marker) {
        this.marker = marker;
    }

    Marker getMarker(){
        return marker;
    }

    /**
     * Returns the live list, which the click listener also receives.
     */
    List<ClusterItem> getItems() {
        return items;
    }
}
