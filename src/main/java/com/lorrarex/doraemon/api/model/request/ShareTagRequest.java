/*
 * Immutable request naming where to share a tag: the ShareTarget destination and the tag's numeric
 * id, both fixed at construction.
 */
package com.lorrarex.doraemon.api.model.request;

public class ShareTagRequest {

    private final ShareTarget target;
    private final long tagId;

    public ShareTagRequest(ShareTarget target, long tagId) {
        this.target = target;
        this.tagId = tagId;
    }

    public ShareTarget getTarget() {
        return target;
    }

    public long getTagId() {
        return tagId;
    }
}
