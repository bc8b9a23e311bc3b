/*
 * Three feed categories: NOTIFICATION, JOINED and MY.
 */
package com.lorrarex.doraemon.api.model.response;

public enum FeedsType {

    NOTIFICATION,
    JOINED,
    MY
}
