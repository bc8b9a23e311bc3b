/* Stand-in for the AMap location SDK (a device service): the outcome of a location request;
 * error code 0 means success. */
package com.amap.api.location;

public class AMapLocException extends Exception {

    public static final int SUCCESS = 0;
    /** The device location service refused or does not know the source. */
    public static final int ERROR_LOCATION_SERVICE = 1;

    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
