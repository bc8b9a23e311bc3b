/*
 * Wraps one Overview. getCustomName reads from it on each call, so it reflects later renames, and
 * a null overview makes it throw.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Overview;

public class RenameSquareEvent
{
    private final Overview overview;

    public RenameSquareEvent(Overview overview)
    {
        this.overview = overview;
    }

    public String getCustomName()
    {
        return overview.getCustomName();
    }

    public Overview getOverview()
    {
        return overview;
    }
}
