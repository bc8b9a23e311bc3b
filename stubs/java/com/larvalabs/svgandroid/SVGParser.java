/* Stand-in for svg-android: parses SVG resources with the served com.caverock.androidsvg. */
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

public class SVGParser {

    private SVGParser() {
    }

    /**
     * Parses a raw SVG resource. A file that does not parse throws IllegalArgumentException; a
     * missing resource throws Resources.NotFoundException.
     */
    public static SVG getSVGFromResource(Resources resources, int resId) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId));
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("Not a valid SVG: resource " + resId, e);
        }
    }
}
