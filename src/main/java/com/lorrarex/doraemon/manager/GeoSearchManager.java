/*
 * Reverse-geocodes locations one request at a time and reuses the last result while the location
 * stays close. A request that needs a search becomes pendingTask. It runs at once when no search
 * is active; otherwise it replaces any earlier waiting task, and GeocodeListener runs it when the
 * current search ends. All of this state lives on a lazily created singleton.
 */
package com.lorrarex.doraemon.manager;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.graphics.model.LatLong;

public class GeoSearchManager  {

    private static GeoSearchManager instance;

    public static GeoSearchManager getInstance() {
        if (instance == null) {
            instance = new GeoSearchManager();
        }
        return instance;
    }

    GeocodeSearch geocodeSearch;
    LatLong lastLocation;
    RegeocodeResult lastResult;

    LatLong pendingLocation;
    Runnable pendingTask;
    boolean searching;

    private GeoSearchManager() {
        super();
        this.geocodeSearch = new GeocodeSearch(DoraemonApplication.getInstance());
    }

    public void reverseGeocode(final LatLong location, final Callback callback) {
        boolean needsSearch = hasMovedFar(location);
        if (needsSearch) {
            pendingTask = new GeocodeTask(this, location, callback);
            if (!searching) {
                this.pendingTask.run();
            }
        } else if (this.lastResult != null) {
            // The location is close to the last successful one, so the cached result is returned
            // with code 0. If nothing is cached, the callback is not called.
            callback.onResult(this.lastResult, 0);
        }
    }


    /**
     * Compares latitude delta times 111 and longitude delta times 85 against 10. For example, a
     * latitude change of 0.1 gives 11.1, so a new search is needed. With no earlier location it
     * always searches.
     */
    private boolean hasMovedFar(LatLong location) {
        if (this.lastLocation != null) {
            double widthDelta = Math.abs(location.latitude - this.lastLocation.latitude) * 111.0;
            double heightDelta = Math.abs(location.longitude - this.lastLocation.longitude) * 85.0;
            if ((widthDelta > 10) || (heightDelta > 10)) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }


    public static interface Callback {
        public void onResult(RegeocodeResult result, int code);
    }


}
