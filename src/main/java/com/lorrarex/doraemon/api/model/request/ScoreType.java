/*
 * Lists the four vote kinds: up or down, on topics and on comments.
 */
package com.lorrarex.doraemon.api.model.request;

public enum ScoreType {

    TOPIC_UP,
    TOPIC_DOWN,
    COMMENT_UP,
    COMMENT_DOWN
}
