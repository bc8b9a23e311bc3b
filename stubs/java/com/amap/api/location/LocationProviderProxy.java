/* Stand-in for the AMap location SDK (a device service): names of the location sources. The
 * AMap network source is served by the platform's network provider. */
package com.amap.api.location;

public class LocationProviderProxy {

    public static final String AMapNetwork = "lbs";

    private LocationProviderProxy() {
    }
}
