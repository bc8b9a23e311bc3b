/* Stand-in for svg-android: a parsed SVG picture (made by SVGParser), handed on to the
 * served com.caverock.androidsvg renderer. */
package com.larvalabs.svgandroid;

import android.graphics.drawable.PictureDrawable;

public class SVG {

    private final com.caverock.androidsvg.SVG svg;

    SVG(com.caverock.androidsvg.SVG svg) {
        this.svg = svg;
    }

    /**
     * A drawable of the picture at its document size.
     */
    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(svg.renderToPicture());
    }
}
