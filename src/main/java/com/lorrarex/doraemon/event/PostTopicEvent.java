/*
 * Holds a newly posted subject and its overview in final fields; L14TileView reads the subject's
 * region id and the overview's thread count from it.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Subject;

public class PostTopicEvent {

    private final Subject subject;
    private final Overview overview;


    public PostTopicEvent(final Subject subject,
                          final Overview overview) {
        this.subject = subject;
        this.overview = overview;
    }


    public Subject getSubject() {
        return subject;
    }


    public Overview getOverview() {
        return overview;
    }
}
