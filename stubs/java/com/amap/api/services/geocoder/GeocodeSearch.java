/* Stand-in for the AMap search services (an outside web service, only unused code calls it):
 * no geocoding service can be reached, so every reverse geocode is answered on the main thread
 * with a failure code and no address. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {

    /** Coordinate system of AMap (GCJ-02). */
    public static final String AMAP = "autonavi";

    /** Result code when the service cannot be reached; 0 would be success. */
    static final int CODE_SERVICE_UNREACHABLE = 1;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener target = listener;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onRegeocodeSearched(new RegeocodeResult(null), CODE_SERVICE_UNREACHABLE);
            }
        });
    }
}
