/*
 * Immutable holder for one Tag, fixed at construction, for receivers.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Tag;

public class TagEvent
{
    private final Tag tag;

    public TagEvent(Tag tag)
    {
        this.tag = tag;
    }

    public Tag getTag()
    {
        return tag;
    }
}
