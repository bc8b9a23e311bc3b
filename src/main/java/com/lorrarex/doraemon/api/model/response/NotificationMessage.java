/*
 * Serializable page of notifications: a MessageSummary with the new-message count and a list of
 * NotificationMessagePost entries. Both are read-only and null when never filled.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;
import java.util.List;

public class NotificationMessage implements Serializable {

    private static final long serialVersionUID = -4215117089477730305L;
    private MessageSummary summary;
    private List<NotificationMessagePost> messages;

    public List<NotificationMessagePost> getMessages() {
        return messages;
    }

    public MessageSummary getSummary() {
        return summary;
    }
}
