package com.lorrarex.doraemon.api.model.request;

/**
 * One uploaded file as it is sent with a topic or comment: the stored key, the media type name and
 * the extras of the upload token. Gson writes the fields as they are named.
 */
public class MediaRequest {
    private final String key;
    private final String type;
    private final String extras;

    public MediaRequest(String key, String type, String extras) {
        this.key = key;
        this.type = type;
        this.extras = extras;
    }
}
