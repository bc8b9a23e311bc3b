/* Stand-in for the AMap location SDK (a device service): receives AMap fixes, plus the
 * platform listener's provider callbacks. */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
