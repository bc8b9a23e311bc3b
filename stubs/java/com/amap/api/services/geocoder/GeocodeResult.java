/* Stand-in for the AMap search services (an outside web service): a forward geocode's answer.
 * The stand-in never makes one; the type is named by the search listener. */
package com.amap.api.services.geocoder;

public class GeocodeResult {

    private GeocodeResult() {
    }
}
