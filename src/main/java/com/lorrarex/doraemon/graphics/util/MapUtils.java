/*
 * Maps points to fixed-size tiles for each zoom level and converts points between two coordinate
 * systems. getTileCenter snaps a point to the center of its tile, and isInSameTile tests a second
 * point against the half-open box around that center. toGcj02 adds a position-dependent shift
 * built by offset and rawOffset, skipped outside a fixed bounding box. toWgs84 undoes it by
 * searching for the input that toGcj02 maps onto the given point.
 */
package com.lorrarex.doraemon.graphics.util;

import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.graphics.model.LatLong;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    /**
     * Only the two zoom levels put below have sizes, each stored as latitude and longitude spans
     * in degrees. Any other level yields null, which makes getTileCenter and isInSameTile throw
     * NullPointerException.
     */
    private static Map<ZoomType, LatLong> tileSizes = Collections.synchronizedMap(new HashMap<ZoomType, LatLong>());

    static {
        tileSizes.put(ZoomType.L13, new LatLong(0.21972656250e-1, 0.43945312500e-1));
        tileSizes.put(ZoomType.L14, new LatLong(0.10986328125e-1, 0.21972656250e-1));
    }

    public static LatLong getTileSize(ZoomType zoomLevel) {
        return tileSizes.get(zoomLevel);
    }

    public static LatLong getTileCenter(LatLong latLong, ZoomType zoomLevel) {
        LatLong tileSize = getTileSize(zoomLevel);
        // Latitude uses ceil and longitude uses floor, so each tile owns its top and left edges.
        // At L13, latitude 0.03 gives ceil(1.365) = 2, so the center is 1.5 × 0.02197 ≈ 0.03296.
        // Longitude 0.05 gives floor(1.138) = 1, so the center is 1.5 × 0.04395 ≈ 0.06592.
        double latitude = (Math.ceil(latLong.latitude / tileSize.latitude) - 0.5) * tileSize.latitude;
        double longitude = (Math.floor(latLong.longitude / tileSize.longitude) + 0.5) * tileSize.longitude;
        return new LatLong(latitude, longitude);
    }

    public static boolean isInSameTile(LatLong lastFix, LatLong newFix, ZoomType zoomLevel) {
        // A missing location is never in the same tile; identical locations always are.
        if (lastFix == null || newFix == null) return false;
        if (lastFix.equals(newFix)) return true;

        // Same edges as Tile.contains: top and left inclusive, bottom and right exclusive.
        LatLong tileSize = getTileSize(zoomLevel);
        LatLong tileCenter = getTileCenter(lastFix, zoomLevel);

        if (newFix.latitude > tileCenter.latitude + tileSize.latitude / 2
                || newFix.latitude <= tileCenter.latitude - tileSize.latitude / 2) {
            return false;
        }

        if (newFix.longitude < tileCenter.longitude - tileSize.longitude / 2
                || newFix.longitude >= tileCenter.longitude + tileSize.longitude / 2) {
            return false;
        }

        return true;
    }

    public static LatLong toGcj02(LatLong latLong) {
        // Points outside the box come back as the same object, not a copy.
        if(isOutsideChina(latLong)) {
            return latLong;
        }
        double[] r = offset(latLong.latitude, latLong.longitude);
        return new LatLong(latLong.latitude + r[0], latLong.longitude + r[1]);
    }

    /**
     * Bisects a box 0.02 degrees wide around the input, so it can only return points within 0.01
     * degrees of it. Each round converts the midpoint forward and moves the edge on the side it
     * overshot, halving the box. It stops once both errors are under 1e-6, or after 30 rounds,
     * when the box is about 0.02 / 2^30 ≈ 1.9e-11 degrees wide, and returns the last midpoint.
     */
    public static LatLong toWgs84(LatLong latLong) {
        double A = latLong.latitude - 0.01;
        double B = latLong.longitude - 0.01;
        double C = latLong.latitude + 0.01;
        double D = latLong.longitude + 0.01;

        double latitude = 0.0, longitude = 0.0;
        for(int i = 0; i < 30; i++) {
            latitude = (A + C) / 2.0;
            longitude = (B + D) / 2.0;
            LatLong gcjTest = toGcj02(new LatLong(latitude, longitude));
            double deltaLat = gcjTest.latitude - latLong.latitude;
            double deltaLng = gcjTest.longitude - latLong.longitude;
            if(Math.abs(deltaLat) < 1E-6 && Math.abs(deltaLng) < 1E-6) {
                return new LatLong(latitude, longitude);
            }

            if(deltaLat > 0) {
                C = latitude;
            } else {
                A = latitude;
            }

            if(deltaLng > 0) {
                D = longitude;
            } else {
                B = longitude;
            }
        }
        return new LatLong(latitude, longitude);
    }

    private static boolean isOutsideChina(LatLong latLong) {
        return latLong.longitude < 72.004 || latLong.longitude > 137.8347 ||
                latLong.latitude < 0.8293 || latLong.latitude > 55.8271;
    }

    /**
     * Sums polynomial and sine terms of the shifted coordinates. The first result gets its own
     * sine terms in y and the second in x, while both share d3.
     */
    private static double[] rawOffset(double x, double y) {
        final double PI = Math.PI;
        double xy = x * y;
        double sqrtX = Math.sqrt(Math.abs(x));
        double d3 = (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;

        double r1 = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * xy + 0.2 * sqrtX + d3
                + (20.0 * Math.sin(PI * y) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        double r2 = xy * 0.1 + (300.0 + x + 2.0 * y + 0.1 * x * x) + sqrtX * 0.1 + d3
                + (20.0 * Math.sin(PI * x) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;

        r1 += (160.0 * Math.sin(y / 12.0 * PI) + 320.0 * Math.sin(y / 30.0 * PI)) * 2.0 / 3.0;
        r2 += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return new double[] {r1, r2};
    }

    private static double[] offset(double latitude, double longitude) {
        // rawOffset works on the point's distance from longitude 105 and latitude 35. The lines
        // below turn its two results into degree shifts, dividing by factors built from the sine
        // and cosine of the latitude.
        double dlng = longitude - 105.0;
        double dlat = latitude - 35.0;
        double[] r = rawOffset(dlng, dlat);

        final double PI = Math.PI;
        final double A = 6378245.0;
        final double EE = 0.00669342162296594323;

        double radlat = latitude / 180.0 * PI;
        double magic = Math.sin(radlat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);

        // r[0] becomes the latitude shift and r[1] the longitude shift; only the longitude divisor
        // contains cos(latitude).
        double dlat1 = 180.0 * r[0] / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        double dlng1 = 180.0 * r[1] / (A / sqrtMagic * Math.cos(radlat) * PI);
        return new double[] { dlat1, dlng1 };
    }
}
