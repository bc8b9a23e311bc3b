/*
 * Two filters for a tags list request: recent or expired.
 */
package com.lorrarex.doraemon.api.model.request;

public enum TagsType {

    RECENT,
    EXPIRED
}
