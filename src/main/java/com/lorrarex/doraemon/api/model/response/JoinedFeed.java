/*
 * Serializable feed entry pairing a Subject with a timestamp, both read-only.
 */
package com.lorrarex.doraemon.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JoinedFeed implements Serializable {

    private static final long serialVersionUID = -791382890474850734L;
    /**
     * Gson fills this field from the JSON key "thread", not "subject".
     */
    @SerializedName(value = "thread")
    private Subject subject;
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public Subject getSubject() {
        return subject;
    }
}
