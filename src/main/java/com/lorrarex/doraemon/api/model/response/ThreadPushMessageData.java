/*
 * Extends PushMessageData with a MessageSummary, which getMessageSummary returns.
 */
package com.lorrarex.doraemon.api.model.response;

public class ThreadPushMessageData extends PushMessageData {
    private static final long serialVersionUID = 3426005000507333336L;

    private MessageSummary messageSummary;

    public MessageSummary getMessageSummary() {
        return messageSummary;
    }
}
