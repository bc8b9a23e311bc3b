/*
 * Three zoom levels whose text forms parse back to the same constant.
 */
package com.lorrarex.doraemon.api.model.request;

public enum ZoomType {

    L0,
    L13,
    L14;

    @Override
    public String toString() {
        // Returns the same text as name().
        return this == L0 ? "L0" : this == L13 ? "L13" : "L14";
    }

    /**
     * Any unmatched string, including null, falls back to L14, so zoomTypeValueOf(z.toString())
     * returns z for all three constants.
     */
    public static ZoomType zoomTypeValueOf(String value) {
        return "L0".equals(value) ? L0 : "L13".equals(value) ? L13 : L14;
    }
}
