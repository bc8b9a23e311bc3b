/*
 * Adapts a MapTopic to the ClusterItem interface by pairing it with a map LatLng. getPosition
 * returns that LatLng for clustering, and getTopic gives back the topic.
 */
package com.lorrarex.doraemon.model;

import com.amap.api.maps.model.LatLng;
import com.lorrarex.doraemon.api.model.response.MapTopic;
import com.lorrarex.doraemon.cluster.ClusterItem;

public class RegionItem implements ClusterItem {
    private LatLng position;
    private MapTopic topic;


    public RegionItem(LatLng position, MapTopic topic) {
        this.position = position;
        this.topic = topic;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public MapTopic getTopic() {
        return topic;
    }
}
