/*
 * Names three kinds of subject listing: RECENT, HOT and MY.
 */
package com.lorrarex.doraemon.api.model.response;

public enum SubjectType {
    RECENT,
    HOT,
    MY
}
