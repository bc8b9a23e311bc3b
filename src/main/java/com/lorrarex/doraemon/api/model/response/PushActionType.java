/*
 * Lists the four action kinds a push message can carry; PushUriData holds one of them.
 */
package com.lorrarex.doraemon.api.model.response;

public enum PushActionType {
    COMMENT,
    UP,
    DOWN,
    RENAME
}
