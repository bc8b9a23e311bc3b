/*
 * Immutable parameters for an area query: subject type, zoom level, a coordinate pair, paging by
 * thread id and limit, a device id, a location and a region id. The constructor is private, so
 * instances are made only through the nested Builder. Any field never set on the builder stays
 * null for objects and 0 for numbers.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.api.model.response.SubjectType;
import com.lorrarex.doraemon.graphics.model.LatLong;

public class AreaRequest {
    private final SubjectType subjectType;
    private final ZoomType zoomType;
    /**
     * Kept separate from location; each is set on its own through the builder.
     */
    private final LatLong latLong;
    /**
     * Paging cursor used together with limit; 0 when the builder was not given one.
     */
    private final long offsetThreadId;
    private final int limit;
    private final String udid;
    private final LatLong location;
    /**
     * Stays 0 when setRegionId is never called on the builder.
     */
    private final long regionId;

    private AreaRequest(SubjectType subjectType, ZoomType zoomType, LatLong latLong, long offsetThreadId, int limit, String udid, LatLong location, long regionId) {
        this.subjectType = subjectType;
        this.zoomType = zoomType;
        this.latLong = latLong;
        this.offsetThreadId = offsetThreadId;
        this.limit = limit;
        this.udid = udid;
        this.location = location;
        this.regionId = regionId;
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    public LatLong getLatLong() {
        return latLong;
    }

    public int getLimit() {
        return limit;
    }

    public String getUdid() {
        return udid;
    }

    public long getOffsetThreadId() {
        return offsetThreadId;
    }

    public SubjectType getSubjectType() {
        return subjectType;
    }

    public LatLong getLocation() {
        return location;
    }

    public long getRegionId() {
        return regionId;
    }

    /**
     * Mutable builder whose setters return the builder for chaining. Setters can be called in any
     * order, and the last value wins. build copies the current values, so one builder can produce
     * several requests.
     */
    public static class Builder {
        private SubjectType subjectType;
        private ZoomType zoomType;
        private LatLong latLong;
        private long offsetThreadId;
        private int limit;
        private String udid;
        private LatLong location;
        private long regionId;

        public Builder setSubjectType(SubjectType subjectType) {
            this.subjectType = subjectType;
            return this;
        }

        public Builder setZoomType(ZoomType zoomType) {
            this.zoomType = zoomType;
            return this;
        }

        public Builder setOffsetThreadId(long offsetThreadId) {
            this.offsetThreadId = offsetThreadId;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setUdid(String udid) {
            this.udid = udid;
            return this;
        }

        public Builder setLatLong(LatLong latLong) {
            this.latLong = latLong;
            return this;
        }

        public Builder setLocation(LatLong location) {
            this.location = location;
            return this;
        }

        public Builder setRegionId(long regionId) {
            this.regionId = regionId;
            return this;
        }

        /**
         * Performs no checks; missing values pass through as null or 0.
         */
        public AreaRequest build() {
            return new AreaRequest(subjectType, zoomType, latLong, offsetThreadId, limit, udid, location, regionId);
        }
    }

}
