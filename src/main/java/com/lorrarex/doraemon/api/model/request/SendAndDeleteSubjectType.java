/*
 * Names the two subject kinds, TOPIC and COMMENT, and parses one from text.
 */
package com.lorrarex.doraemon.api.model.request;

public enum SendAndDeleteSubjectType {

    TOPIC,
    COMMENT;

    /**
     * Only the exact string "TOPIC" maps to TOPIC; anything else, including null or "topic",
     * yields COMMENT.
     */
    public static SendAndDeleteSubjectType sendAndDeleteSubjectTypeValueOf(String value) {
        return "TOPIC".equals(value) ? TOPIC : COMMENT;
    }
}
