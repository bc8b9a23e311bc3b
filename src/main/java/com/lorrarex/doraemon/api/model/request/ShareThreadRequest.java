/*
 * Immutable request for sharing a thread: the ShareTarget destination and the thread's id, set
 * once in the constructor with no check on either.
 */
package com.lorrarex.doraemon.api.model.request;

public class ShareThreadRequest {

    private final ShareTarget target;
    private final long threadId;

    public ShareThreadRequest(ShareTarget target, long threadId) {
        this.target = target;
        this.threadId = threadId;
    }

    public ShareTarget getTarget() {
        return target;
    }

    public long getThreadId() {
        return threadId;
    }
}
