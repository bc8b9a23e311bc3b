/*
 * Describes a deleted subject by id, location and region id. processOverview lowers the thread
 * count of each matching Overview by one. Each Overview is lowered only once, however often it is
 * offered.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.graphics.model.LatLong;

import java.util.ArrayList;
import java.util.List;

public class DeleteSubjectEvent
{
    private List<Overview> overviews = new ArrayList<>();
    private final long subjectId;
    private final LatLong location;
    private final long regionId;

    public DeleteSubjectEvent(long subjectId, LatLong location, long regionId)
    {
        this.subjectId = subjectId;
        this.location = location;
        this.regionId = regionId;
    }

    public long getSubjectId()
    {
        return subjectId;
    }

    public long getRegionId()
    {
        return regionId;
    }

    public boolean processOverview(Overview overview)
    {
        // With regionId > 0 only overviews of that region match; otherwise only region-less
        // overviews whose tile contains location match.
        if ((regionId > 0 && overview.getRegion() != null && overview.getRegion().getId() == regionId)
                || (regionId <= 0 && overview.getRegion() == null && overview.getTile().isInTile(location)))
        {
            // Already contained ?
            for (Overview counted : overviews)
            {
                // Identity comparison: the same object offered twice is lowered once, but an equal
                // yet distinct Overview is lowered again.
                if (counted == overview)
                {
                    return true;
                }
            }
            overviews.add(overview);
            // Example: a matching overview with 5 threads drops to 4, and true is returned both
            // now and on any repeat call.
            overview.setThreadCount(overview.getThreadCount() - 1);
            return true;
        }
        return false;
    }
}
