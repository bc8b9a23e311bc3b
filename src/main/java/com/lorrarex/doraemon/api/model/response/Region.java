/*
 * Describes a region by its id and a polygon of boundary points, and tests whether a point lies
 * inside it. equals and hashCode use only the id, so two regions with the same id match even if
 * their boundaries differ.
 */
package com.lorrarex.doraemon.api.model.response;

import com.lorrarex.doraemon.graphics.model.LatLong;

import java.io.Serializable;
import java.util.List;

public class Region implements Serializable {
    private static final long serialVersionUID = -7824199755677156903L;
    private long id;
    private List<LatLong> boundary;

    public long getId() {
        return id;
    }

    public List<LatLong> getBoundary() {
        return boundary;
    }

    /**
     * Casts a ray east from the point and counts the edges it crosses; an odd count means inside.
     * The last point joins back to the first to close the polygon, and an empty boundary returns
     * false. Example: corners (0,0),(0,10),(10,10),(10,0) and point (5,5). Only the edges at
     * longitude 10 and 0 span latitude 5, and only the edge at 10 lies east of the point, so the
     * count is 1 and the result is true.
     */
    public boolean isInRegion(LatLong latLong) {
        int intersectCount = 0;
        for (int i = 0; i < boundary.size(); i++) {
            LatLong p1 = boundary.get(i);
            LatLong p2 = boundary.get((i + 1) % boundary.size());
            // Skips edges of constant latitude, which would divide by zero, and edges the point's
            // latitude does not cross; the half-open range counts a shared vertex only once.
            if (p1.latitude == p2.latitude
                    || latLong.latitude < Math.min(p1.latitude, p2.latitude)
                    || latLong.latitude >= Math.max(p1.latitude, p2.latitude))
                continue;
            double longitude = p1.longitude
                    + (latLong.latitude - p1.latitude) * (p2.longitude - p1.longitude) / (p2.latitude - p1.latitude);
            if (longitude > latLong.longitude)
                intersectCount++;
        }
        return intersectCount % 2 == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Region)) return false;

        Region region = (Region) o;

        return id == region.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
