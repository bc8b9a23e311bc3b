/*
 * Immutable query for news on a set of thread ids, with the device's udid and location. Because
 * the constructor is private, instances are built only through the nested Builder.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.graphics.model.LatLong;

import java.util.List;

public class MarkerNewsRequest {
    /**
     * The list is stored by reference, not copied, so later changes to the caller's list show
     * through getThreadIds.
     */
    private final List<Long> threadIds;
    private final String udid;
    private final LatLong location;

    private MarkerNewsRequest(List<Long> threadIds, String udid, LatLong location) {
        this.threadIds = threadIds;
        this.udid = udid;
        this.location = location;
    }

    public List<Long> getThreadIds() {
        return threadIds;
    }

    public String getUdid() {
        return udid;
    }

    public LatLong getLocation() {
        return location;
    }

    /**
     * Setters chain and can be called in any order; fields left unset reach the request as null.
     */
    public static class Builder {
        private List<Long> threadIds;
        private String udid;
        private LatLong location;

        public Builder setUdid(String udid) {
            this.udid = udid;
            return this;
        }

        public Builder setLocation(LatLong location) {
            this.location = location;
            return this;
        }

        public Builder setThreadIds(List<Long> threadIds) {
            this.threadIds = threadIds;
            return this;
        }

        public MarkerNewsRequest build() {
            return new MarkerNewsRequest(threadIds, udid, location);
        }
    }
}
