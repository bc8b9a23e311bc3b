package com.lorrarex.doraemon.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One picture or video of a post, read from the JSON keys "url", "type" and "thumbnail". A local
 * draft holds the file path as its url.
 */
public class Media implements Serializable {
    private static final long serialVersionUID = 6603457209721840915L;

    @SerializedName("url")
    private String mediaUrl;

    @SerializedName("type")
    private MediaType mediaType;

    private String thumbnail;

    public Media(String mediaUrl, MediaType mediaType) {
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
