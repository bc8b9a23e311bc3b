/* Stand-in for the AMap map SDK (a map renderer): the camera moves the app makes. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    protected CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                return new CameraPosition(map.getCameraPosition().target, zoom);
            }
        };
    }

    /**
     * Centres on the position, keeping the zoom.
     */
    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                return new CameraPosition(target, map.getCameraPosition().zoom);
            }
        };
    }

    /**
     * Same as newLatLng: only the centre changes.
     */
    public static CameraUpdate changeLatLng(LatLng target) {
        return newLatLng(target);
    }

    /**
     * Moves the camera by the given screen pixels (positive x to the east, positive y to the
     * south), so the map content moves the other way.
     */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                CameraPosition camera = map.getCameraPosition();
                double x = Projection.worldX(camera.target.longitude, camera.zoom) + xPixel;
                double y = Projection.worldY(camera.target.latitude, camera.zoom) + yPixel;
                return new CameraPosition(new LatLng(Projection.latitude(y, camera.zoom),
                        Projection.longitude(x, camera.zoom)), camera.zoom);
            }
        };
    }

    /**
     * Centres on the bounds with the largest zoom that fits them into the view less the padding
     * on each side. Before the view has a size only the centre changes.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                double west = Projection.worldX(bounds.southwest.longitude, 0);
                double east = Projection.worldX(bounds.northeast.longitude, 0);
                double north = Projection.worldY(bounds.northeast.latitude, 0);
                double south = Projection.worldY(bounds.southwest.latitude, 0);
                LatLng center = new LatLng(Projection.latitude((north + south) / 2, 0),
                        Projection.longitude((west + east) / 2, 0));
                float zoom = map.getCameraPosition().zoom;
                double width = map.width() - 2 * padding;
                double height = map.height() - 2 * padding;
                if (width > 0 && height > 0 && (east > west || south > north)) {
                    double scale = Math.min(east > west ? width / (east - west) : Double.MAX_VALUE,
                            south > north ? height / (south - north) : Double.MAX_VALUE);
                    zoom = (float) (Math.log(scale) / Math.log(2));
                }
                return new CameraPosition(center, zoom);
            }
        };
    }
}
