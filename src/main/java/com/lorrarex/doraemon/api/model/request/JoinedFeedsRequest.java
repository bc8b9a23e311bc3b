/*
 * Immutable paging query for joined feeds: udid, an offset in milliseconds, and the maximum number
 * of items to return.
 */
package com.lorrarex.doraemon.api.model.request;

public class JoinedFeedsRequest {
    private final String udid;
    private final long offsetTimeMs;
    private final int limit;

    public JoinedFeedsRequest(String udid, long offsetTimeMs, int limit) {
        this.udid = udid;
        this.offsetTimeMs = offsetTimeMs;
        this.limit = limit;
    }

    public String getUdid() {
        return udid;
    }

    public long getOffsetTimeMs() {
        return offsetTimeMs;
    }

    public int getLimit() {
        return limit;
    }

}
