/*
 * Immutable request for one thread's details, holding the udid, a LatLong location, and paging by
 * an offset thread id plus a limit. The constructor fixes all five values, and the getters read
 * them back.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.graphics.model.LatLong;

public class ThreadDetailRequest {

    private final long threadId;
    private final String udid;
    /**
     * The paging cursor is a thread id rather than a numeric position, unlike the long offset in
     * TagsRequest and TagListRequest.
     */
    private final long offsetThreadId;
    private final int limit;
    private final LatLong latLong;

    public ThreadDetailRequest(long threadId, String udid, long offsetThreadId, int limit, LatLong latLong) {
        this.threadId = threadId;
        this.udid = udid;
        this.offsetThreadId = offsetThreadId;
        this.limit = limit;
        this.latLong = latLong;
    }

    public long getThreadId() {
        return threadId;
    }

    public String getUdid() {
        return udid;
    }

    public long getOffsetThreadId() {
        return offsetThreadId;
    }

    public int getLimit() {
        return limit;
    }

    public LatLong getLatLong() {
        return latLong;
    }
}
