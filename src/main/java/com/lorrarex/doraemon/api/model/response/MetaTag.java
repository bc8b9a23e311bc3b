package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

/**
 * The id and title of a tag attached to a thread's Meta.
 */
public class MetaTag implements Serializable {
    private static final long serialVersionUID = -4113562290857310621L;
    private long id;
    private String title;

    public MetaTag(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
