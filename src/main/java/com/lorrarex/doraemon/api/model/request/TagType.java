/*
 * Two orderings for a tag list request: recent or hot.
 */
package com.lorrarex.doraemon.api.model.request;

public enum TagType {

    RECENT,
    HOT
}
