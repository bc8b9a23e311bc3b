/*
 * Styling for a tile: three colours kept as strings, an icon and a Display mode of SELF or
 * UPPER_WHOLE.
 */
package com.lorrarex.doraemon.api.model.response;

import android.graphics.Color;

import java.io.Serializable;

public class TileProfile implements Serializable {
    private static final long serialVersionUID = 1215182445276360661L;
    private String backgroundColor;
    private String titleColor;
    private String subtitleColor;
    private String icon;
    private Display display;

    /**
     * Parses the stored string on every call with Color.parseColor, which throws
     * IllegalArgumentException for an unknown colour; e.g. "#FF0000" gives opaque red.
     */
    public int getBackgroundColor() {
        return Color.parseColor(backgroundColor);
    }

    public int getTitleColor() {
        return Color.parseColor(titleColor);
    }

    public int getSubtitleColor() {
        return Color.parseColor(subtitleColor);
    }

    public String getIcon() {
        return icon;
    }

    public Display getDisplay() {
        return display;
    }

    public enum Display {
        SELF,
        UPPER_WHOLE
    }
}
