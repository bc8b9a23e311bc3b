/*
 * Binds the current square guide's views: first the shared background, content and icon through
 * the base injector, then four text fields. Reset clears both sets in the same order.
 */
package com.lorrarex.doraemon.customview.guide;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

// Generated code from Butter Knife. Do not modify!
public class GuideCurrentSquareView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final GuideCurrentSquareView target, Object source) {
        // Delegating first binds the base fields before GuideCurrentSquareView.initViews calls
        // super.initViews, which sets a listener on the guide icon.
        BaseFunctionGuideView$$ViewInjector.inject(finder, target, source);

        target.downMapNote = (TextView) finder.findRequiredView(source, R.id.down_map_note, "field 'downMapNote'");
        target.downMapName = (TextView) finder.findRequiredView(source, R.id.down_map_name, "field 'downMapName'");
        target.blueSquareName = (TextView) finder.findRequiredView(source, R.id.blue_square_name, "field 'blueSquareName'");
        target.blueSquareNote = (TextView) finder.findRequiredView(source, R.id.blue_square_note, "field 'blueSquareNote'");
    }

    public static void reset(GuideCurrentSquareView target) {
        BaseFunctionGuideView$$ViewInjector.reset(target);

        target.downMapNote = null;
        target.downMapName = null;
        target.blueSquareName = null;
        target.blueSquareNote = null;
    }
}
