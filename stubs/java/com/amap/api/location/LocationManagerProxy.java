/* Stand-in for the AMap location SDK (a device service): hands requests on to
 * android.location.LocationManager's network provider and reports its fixes (and the last known
 * one, right after a request) as AMapLocation on the main thread. A run sets the fix through the
 * platform (e.g. Robolectric's ShadowLocationManager). */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> forwarders =
            new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context.getApplicationContext());
    }

    /**
     * Requests updates at most every minTime ms or minDistance metres. A listener asked for again
     * keeps one registration with the new limits.
     */
    public void requestLocationData(final String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        LocationListener forwarder = forwarders.get(listener);
        if (forwarder == null) {
            forwarder = new Forwarder(listener);
            forwarders.put(listener, forwarder);
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
                    forwarder, Looper.getMainLooper());
            final Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                final LocationListener target = forwarder;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (forwarders.get(listener) == target) {
                            target.onLocationChanged(last);
                        }
                    }
                });
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission or no network provider on this device.
            forwarders.remove(listener);
            final String message = e.getMessage();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(new AMapLocation(provider,
                            new AMapLocException(AMapLocException.ERROR_LOCATION_SERVICE, message)));
                }
            });
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }

    /**
     * Stops every request of this proxy.
     */
    public void destroy() {
        for (LocationListener forwarder : forwarders.values()) {
            locationManager.removeUpdates(forwarder);
        }
        forwarders.clear();
    }

    private static final class Forwarder implements LocationListener {

        private final AMapLocationListener listener;

        Forwarder(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    }
}
