/*
 * Serializable totals of topics and characters, both longs that default to 0 and have no setters.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class GlobalSummary implements Serializable {

    private long topicCount;
    private long characterCount;

    public long getTopicCount() {
        return topicCount;
    }

    public long getCharacterCount() {
        return characterCount;
    }
}
