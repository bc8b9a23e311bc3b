/*
 * Immutable holder for one MessageSummary, returned unchanged by its getter.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.MessageSummary;

public class MessageSummaryEvent
{
    private final MessageSummary summary;

    public MessageSummaryEvent(MessageSummary summary)
    {
        this.summary = summary;
    }

    public MessageSummary getSummary()
    {
        return summary;
    }
}
