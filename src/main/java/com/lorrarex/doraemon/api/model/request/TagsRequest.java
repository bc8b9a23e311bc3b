/*
 * Immutable paging request for a list of tags, holding the udid, page size, offset and a TagsType
 * of RECENT or EXPIRED. Unlike TagListRequest, it is created through a public constructor rather
 * than a builder.
 */
package com.lorrarex.doraemon.api.model.request;

public class TagsRequest {

    private final String udid;
    private final int limit;
    private final long offset;
    private final TagsType tagsType;

    /**
     * Stores the arguments as given, with no range check on limit or offset and no null check on
     * udid or tagsType.
     */
    public TagsRequest(String udid, int limit, long offset, TagsType tagsType) {
        this.udid = udid;
        this.limit = limit;
        this.offset = offset;
        this.tagsType = tagsType;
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

    public TagsType getTagsType() {
        return tagsType;
    }
}
