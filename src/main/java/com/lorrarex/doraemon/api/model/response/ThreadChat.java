/*
 * Carries a Meta, one topic Post and a list of further posts; all three can only be read through
 * getters.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;
import java.util.List;

public class ThreadChat implements Serializable {
    private Meta meta;
    private Post topic;
    private List<Post> posts;

    public Meta getMeta() {
        return meta;
    }

    public Post getTopic() {
        return topic;
    }

    public List<Post> getPosts() {
        return posts;
    }
}
