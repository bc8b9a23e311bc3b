/*
 * Formats a LatLong as text by cutting the latitude string to five characters and the longitude to
 * six, then adding °N and °E suffixes.
 */
package com.lorrarex.doraemon.util;

import com.lorrarex.doraemon.graphics.model.LatLong;

public class LatLongUtils {

    public static String formatCoordinates(LatLong latLong) {
        String latStr = String.valueOf(latLong.latitude);
        // Characters are cut, not rounded: 35.6895 becomes 35.68 and 139.6917 becomes 139.69.
        if (latStr.length() > 5) {
            latStr = latStr.substring(0, 5);
        }
        String longStr = String.valueOf(latLong.longitude);
        if (longStr.length() > 6) {
            longStr = longStr.substring(0, 6);
        }
        return latStr + "°N~" + longStr + "°E";
    }
}
