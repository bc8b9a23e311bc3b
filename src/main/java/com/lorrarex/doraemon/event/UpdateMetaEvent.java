/*
 * Immutable holder that passes one Meta, set at construction, to the event's receiver.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Meta;

public class UpdateMetaEvent
{
    private final Meta meta;

    public UpdateMetaEvent(Meta meta)
    {
        this.meta = meta;
    }

    public Meta getMeta()
    {
        return meta;
    }
}
