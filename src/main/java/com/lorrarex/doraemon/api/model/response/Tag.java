package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

/**
 * A topic tag with its counts. A start and end of 0 mean the tag has no time window.
 */
public class Tag implements Serializable {
    private static final long serialVersionUID = 2245093406329785520L;
    private long id;
    private String title;
    private String subtitle;
    private String imageUrl;
    private long startTimestamp;
    private long endTimestamp;
    private TagSummary summary;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public TagSummary getSummary() {
        return summary;
    }
}
