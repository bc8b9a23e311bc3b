/*
 * Read-only holder for one share's title, body, link and image address as parsed from a server
 * response.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

/**
 * Texts, link and picture the server gives for one share.
 */
public class ShareInfo implements Serializable {
    private static final long serialVersionUID = -5216843390162205739L;
    /**
     * No constructor or setter writes these fields, so a key absent from the JSON leaves its
     * getter returning null.
     */
    private String title;
    private String body;
    private String url;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
