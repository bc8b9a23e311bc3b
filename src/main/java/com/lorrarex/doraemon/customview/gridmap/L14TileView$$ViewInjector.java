/*
 * Binds the six views that L14TileView declares to the children found by resource id in a source,
 * and nulls those same fields again in reset; ButterKnife.inject(this) in L14TileView's
 * constructors reaches inject.
 */
package com.lorrarex.doraemon.customview.gridmap;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class L14TileView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final L14TileView target, Object source) {
        // findRequiredView throws when the id is absent instead of returning null, and the quoted
        // text names the field in that error.
        target.mNameView = (TextView) finder.findRequiredView(source, R.id.name, "field 'nameView'");
        target.mContentView = (TextView) finder.findRequiredView(source, R.id.content, "field 'contentView'");
        target.mEmptyContent = finder.findRequiredView(source, R.id.empty_content, "field 'emptyContent'");
        target.mLine1 = finder.findRequiredView(source, R.id.line1, "field 'line1'");
        target.mLine2 = finder.findRequiredView(source, R.id.line2, "field 'line2'");
        target.mLine3 = finder.findRequiredView(source, R.id.line3, "field 'line3'");
    }

    public static void reset(L14TileView target) {
        // After reset, every bound field is null until inject runs again.
        target.mNameView = null;
        target.mContentView = null;
        target.mEmptyContent = null;
        target.mLine1 = null;
        target.mLine2 = null;
        target.mLine3 = null;
    }
}
