/*
 * Starts one asynchronous reverse-geocode search for a location and marks the manager busy until
 * its GeocodeListener reports back.
 */
package com.lorrarex.doraemon.manager;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.lorrarex.doraemon.graphics.model.LatLong;

class GeocodeTask implements Runnable {
    final GeoSearchManager manager;
    final LatLong location;
    final GeoSearchManager.Callback callback;

    GeocodeTask(GeoSearchManager manager, LatLong location, GeoSearchManager.Callback callback) {
        this.manager = manager;
        this.location = location;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Clearing pendingTask first means only a task queued during this search gets run by the
        // listener afterwards.
        this.manager.pendingTask = null;
        this.manager.searching = true;
        this.manager.pendingLocation = this.location;
        // A new listener bound to this task replaces the previous one, so the shared GeocodeSearch
        // reports to the latest task.
        this.manager.geocodeSearch.setOnGeocodeSearchListener(new GeocodeListener(this));
        LatLonPoint point = new LatLonPoint(this.location.latitude, this.location.longitude);
        // Queries around the point with a radius of 10.0 in the AMAP coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(point, 10.0f, GeocodeSearch.AMAP);
        this.manager.geocodeSearch.getFromLocationAsyn(query);
    }
}
