/*
 * Immutable paging query for messages: udid, an offset and a limit. The constructor is private, so
 * it is created through the nested Builder.
 */
package com.lorrarex.doraemon.api.model.request;

public class MessageRequest {
    private final String udid;
    private final long offset;
    private final int limit;

    private MessageRequest(String udid, long offset, int limit) {
        this.udid = udid;
        this.offset = offset;
        this.limit = limit;
    }

    public String getUdid() {
        return udid;
    }

    public long getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Chainable setters; offset and limit default to 0 and udid to null when left unset.
     */
    public static class Builder {
        private String udid;
        private long offset;
        private int limit;

        public Builder setUdid(String udid) {
            this.udid = udid;
            return this;
        }

        public Builder setOffset(long offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public MessageRequest build() {
            return new MessageRequest(udid, offset, limit);
        }
    }
}
