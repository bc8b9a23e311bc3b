package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Post;

/**
 * Posted after a comment was sent: the new comment and the id of the thread it belongs to.
 */
public class PostCommentEvent {
    private final Post comment;
    private final long threadId;

    public PostCommentEvent(Post comment, long threadId) {
        this.comment = comment;
        this.threadId = threadId;
    }

    public Post getComment() {
        return comment;
    }

    public long getThreadId() {
        return threadId;
    }
}
