/*
 * Exposes a Meta and a post list through getters only; no code in this class assigns the fields,
 * so they stay null unless filled from outside, for example by deserialization.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of a thread.
 */
public class ThreadDetail implements Serializable{
    private static final long serialVersionUID = 3617727482553838832L;
    private Meta meta;
    private List<Post> posts;

    public List<Post> getPosts() {
        return posts;
    }

    public Meta getMeta() {
        return meta;
    }
}
