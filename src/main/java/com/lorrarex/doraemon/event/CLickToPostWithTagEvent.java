/*
 * Immutable holder passing a single Tag, fixed at construction, to the receiver of the event.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Tag;

public class CLickToPostWithTagEvent
{
    private final Tag tag;

    public CLickToPostWithTagEvent(Tag tag)
    {
        this.tag = tag;
    }

    public Tag getTag()
    {
        return tag;
    }
}
