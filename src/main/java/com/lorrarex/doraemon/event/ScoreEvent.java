/*
 * Pairs a ScoreType with the id of the thread it applies to; both are final and set only by the
 * constructor.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.request.ScoreType;

public class ScoreEvent
{
    private final ScoreType scoreType;
    private final long threadId;

    public ScoreEvent(ScoreType scoreType, long threadId)
    {
        this.scoreType = scoreType;
        this.threadId = threadId;
    }

    public ScoreType getScoreType()
    {
        return scoreType;
    }

    public long getThreadId()
    {
        return threadId;
    }
}
