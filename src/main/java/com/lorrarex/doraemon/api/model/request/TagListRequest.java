/*
 * Immutable request for one page of a tag's list, holding the udid, limit, offset, tag id and a
 * TagType of RECENT or HOT. Instances come only from the nested Builder, whose chained setters
 * fill mutable fields that build() copies into a new request. Unset values stay null or 0.
 */
package com.lorrarex.doraemon.api.model.request;

public class TagListRequest {

    private final String udid;
    private final int limit;
    private final long offset;
    private final long tagId;
    private final TagType tagType;

    /**
     * Private so Builder.build() is the only way to create one.
     */
    private TagListRequest(String udid, int limit, long offset, long tagId, TagType tagType) {
        this.udid = udid;
        this.limit = limit;
        this.offset = offset;
        this.tagId = tagId;
        this.tagType = tagType;
    }

    public int getLimit() {
        return limit;
    }

    public long getOffset() {
        return offset;
    }

    public String getUdid() {
        return udid;
    }

    public long getTagId() {
        return tagId;
    }

    public TagType getTagType() {
        return tagType;
    }

    /**
     * Reusable: each build() takes a snapshot of the current values. Calling setOffset and then
     * build() again therefore yields the next page's request while keeping the other fields.
     */
    public static class Builder {

        private String udid;
        private int limit;
        private long offset;
        private long tagId;
        private TagType tagType;

        public Builder setTagId(long tagId) {
            this.tagId = tagId;
            return this;
        }

        /**
         * No bounds check, so a limit of 0 or a negative value is passed on unchanged.
         */
        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setOffset(long offset) {
            this.offset = offset;
            return this;
        }

        public Builder setUdid(String udid) {
            this.udid = udid;
            return this;
        }

        public Builder setTagType(TagType tagType) {
            this.tagType = tagType;
            return this;
        }

        /**
         * Performs no validation: tagType stays null and tagId stays 0 if never set.
         */
        public TagListRequest build() {
            return new TagListRequest(udid, limit, offset, tagId, tagType);
        }
    }
}
