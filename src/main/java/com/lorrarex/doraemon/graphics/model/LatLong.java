/*
 * Holds one point in degrees, which Gson serializes under the keys "lat" and "lon". The
 * constructor clamps latitude into [-90, 90] and shifts longitude by one turn when it leaves
 * [-180, 180]. equals and hashCode both use the exact bits of the two doubles, so they agree when
 * LatLong is used as a map key.
 */
package com.lorrarex.doraemon.graphics.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LatLong implements Serializable {

    @SerializedName("lat")
    public double latitude;

    @SerializedName("lon")
    public double longitude;

    private static final double MAX_LATITUDE = 90.0;

    private static final double MAX_LONGITUDE = 180.0;

    private static final long serialVersionUID = 3865034165707625106L;

    /**
     * The fields are public, so direct writes made later skip this sanitising.
     */
    public LatLong(double lat, double lon) {
        this.latitude = sanitizeLatitude(lat);
        this.longitude = sanitizeLongitude(lon);
    }

    private static double sanitizeLatitude(double lat) {
        return Math.max(Math.min(lat, MAX_LATITUDE), -MAX_LATITUDE);
    }

    /**
     * The shift happens only once, so 181 becomes -179, but 540 becomes 180 and 900 stays out of
     * range.
     */
    private static double sanitizeLongitude(double lon) {
        if (lon > MAX_LONGITUDE) {
            lon -= 2 * MAX_LONGITUDE;
        } else if (lon < -MAX_LONGITUDE) {
            lon += 2 * MAX_LONGITUDE;
        }
        return lon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LatLong latLong = (LatLong) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(latLong.latitude, latitude) != 0) return false;
        return Double.compare(latLong.longitude, longitude) == 0;

    }

    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(latitude);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LatLong{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
