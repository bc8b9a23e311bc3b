/*
 * Groups a Meta with a list of posts. Instances come from the nested Builder because the
 * constructor is private, and only meta can be replaced afterwards.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;
import java.util.List;

public class Subject implements Serializable {
    private static final long serialVersionUID = -7608460804176294476L;
    private Meta meta;
    private List<Post> posts;

    private Subject(
            Meta meta,
            List<Post> posts
    ) {
        this.meta = meta;
        this.posts = posts;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * Each setter returns this for chaining. Fields never set stay null, and the posts list is
     * passed on as it is, not copied.
     */
    public static class Builder {
        private Meta meta;
        private List<Post> posts;

        public Builder setMeta(Meta meta) {
            this.meta = meta;
            return this;
        }

        public Builder setPosts(List<Post> posts) {
            this.posts = posts;
            return this;
        }

        public Subject build() {
            return new Subject(meta, posts);
        }
    }
}
