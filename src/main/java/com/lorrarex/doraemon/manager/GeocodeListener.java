/*
 * Receives the result of the search started by one GeocodeTask. It caches the result on the
 * manager when rCode is 0, then starts any task queued while the search ran.
 */
package com.lorrarex.doraemon.manager;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

class GeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {
    final GeocodeTask task;

    GeocodeListener(GeocodeTask task) {
        this.task = task;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // no op
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode == 0) {
            this.task.manager.lastLocation = this.task.location;
            this.task.manager.lastResult = regeocodeResult;
        }
        // This is a reference comparison: the callback gets the result only if this task's
        // location object is still the manager's pendingLocation.
        if (this.task.location == this.task.manager.pendingLocation) {
            this.task.callback.onResult(regeocodeResult, rCode);
        }
        // The flag is cleared before any queued task runs, so with nothing queued the next
        // reverseGeocode call can start a search at once.
        this.task.manager.searching = false;
        if (this.task.manager.pendingTask != null) {
            this.task.manager.pendingTask.run();
        }
    }
}
