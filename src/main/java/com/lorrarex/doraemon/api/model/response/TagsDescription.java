/*
 * Pairs a title image URL with a TagSummary of counts; both can only be read through getters.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class TagsDescription implements Serializable {
    private static final long serialVersionUID = -4552182007172234786L;
    private String titleImageUrl;
    private TagSummary summary;

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public TagSummary getSummary() {
        return summary;
    }
}
