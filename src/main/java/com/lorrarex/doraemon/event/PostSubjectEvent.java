/*
 * Reports a posted subject with its state, optionally with a Post. processOverview raises the
 * thread count of matching Overviews by one. Nothing changes unless the state is SUCCESS, and each
 * Overview object is raised at most once.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.model.PostSubjectWithState;

import java.util.ArrayList;
import java.util.List;

public class PostSubjectEvent
{
    private final Post post;
    private final PostSubjectWithState postSubjectWithState;
    private final List<Overview> overviews = new ArrayList<>();

    public PostSubjectEvent(PostSubjectWithState postSubjectWithState)
    {
        this.postSubjectWithState = postSubjectWithState;
        // This constructor leaves post null, so receivers must check getPost.
        post = null;
    }

    public PostSubjectEvent(PostSubjectWithState postSubjectWithState, Post post)
    {
        this.postSubjectWithState = postSubjectWithState;
        this.post = post;
    }

    public Post getPost()
    {
        return post;
    }

    public PostSubjectWithState getPostSubjectWithState()
    {
        return postSubjectWithState;
    }

    public boolean processOverview(Overview overview)
    {
        // For any state other than SUCCESS no overview matches and false is returned.
        if (postSubjectWithState.getState() == PostSubjectWithState.State.SUCCESS)
        {
            long regionId = postSubjectWithState.getSubject().getRegionId();
            // The subject's latitude and longitude form the point tested against tile bounds when
            // the subject has no region.
            LatLong ll = new LatLong(postSubjectWithState.getSubject().getLatitude(), postSubjectWithState.getSubject().getLongitude());
            // With regionId > 0 only overviews of that region match; otherwise only region-less
            // overviews whose tile contains the point.
            if ((regionId > 0 && overview.getRegion() != null && overview.getRegion().getId() == regionId)
                    || (regionId <= 0 && overview.getRegion() == null && overview.getTile().isInTile(ll)))
            {
                // Already contained ?
                for (Overview counted : overviews)
                {
                    // Identity check: repeated calls with the same object add only once, while an
                    // equal but distinct Overview is counted again.
                    if (counted == overview)
                    {
                        return true;
                    }
                }
                overviews.add(overview);
                // Example: a matching overview with 3 threads becomes 4; a second call with it
                // returns true without changing the count.
                overview.setThreadCount(overview.getThreadCount() + 1);
                return true;
            }
        }
        return false;
    }
}
