/*
 * Serializable holder for one feed count, read-only with no setter or constructor, so it defaults
 * to 0.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class FeedsSummary implements Serializable {

    private static final long serialVersionUID = 7944885735035581515L;
    private int count;

    public int getCount() {
        return count;
    }
}
