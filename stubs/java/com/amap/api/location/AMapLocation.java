/* Stand-in for the AMap location SDK (a device service): a fix as AMap reports it, in GCJ-02
 * coordinates (the ones Chinese maps use), with the request's outcome. */
package com.amap.api.location;

import android.location.Location;

import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;

public class AMapLocation extends Location {

    private final AMapLocException exception;

    /**
     * A successful fix from a device (WGS-84) location, shifted to GCJ-02 with the same
     * published formula the app's MapUtils.toGcj02 implements.
     */
    AMapLocation(Location deviceLocation) {
        super(deviceLocation);
        LatLong gcj02 = MapUtils.toGcj02(new LatLong(deviceLocation.getLatitude(), deviceLocation.getLongitude()));
        setLatitude(gcj02.latitude);
        setLongitude(gcj02.longitude);
        exception = new AMapLocException(AMapLocException.SUCCESS, "success");
    }

    /**
     * A failed request: no position.
     */
    AMapLocation(String provider, AMapLocException exception) {
        super(provider);
        this.exception = exception;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
