/*
 * Wraps a list of Tag values; the getter returns the list itself, not a copy.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;
import java.util.List;

public class Tags implements Serializable {
    private static final long serialVersionUID = -6937648806303376777L;
    private List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }
}
