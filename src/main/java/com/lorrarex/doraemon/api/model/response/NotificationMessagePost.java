/*
 * Serializable notification entry holding a uri, title, body, related Post, timestamp and a
 * new-message flag. Every field is read-only except newMessage, which callers can flip after the
 * object is filled.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class NotificationMessagePost implements Serializable {

    private static final long serialVersionUID = -4017890075713044684L;
    private String uri;
    private String title;
    private String body;
    private Post post;
    private long timestamp;
    private boolean newMessage;

    /**
     * Static accessor for the class-wide serialVersionUID constant, the same for every instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public Post getPost() {
        return post;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    /**
     * The only mutator, and it changes only this object's flag.
     */
    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public String getBody() {
        return body;
    }
}
