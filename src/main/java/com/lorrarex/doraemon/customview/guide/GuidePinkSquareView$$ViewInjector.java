/*
 * Butter Knife injector for GuidePinkSquareView. inject binds the base class's views first and
 * then the four text views by id; reset clears the base class's views first and then the four text
 * views.
 */
package com.lorrarex.doraemon.customview.guide;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class GuidePinkSquareView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final GuidePinkSquareView target, Object source) {
        BaseFunctionGuideView$$ViewInjector.inject(finder, target, source);

        // findRequiredView throws when an id is missing from the inflated layout, so all four ids
        // must exist in it.
        target.downMapNote = (TextView) finder.findRequiredView(source, R.id.down_map_note, "field 'downMapNote'");
        target.downMapName = (TextView) finder.findRequiredView(source, R.id.down_map_name, "field 'downMapName'");
        target.pinkSquareName = (TextView) finder.findRequiredView(source, R.id.pink_square_name, "field 'pinkSquareName'");
        target.pinkSquareNote = (TextView) finder.findRequiredView(source, R.id.pink_square_note, "field 'pinkSquareNote'");
    }

    public static void reset(GuidePinkSquareView target) {
        BaseFunctionGuideView$$ViewInjector.reset(target);

        target.downMapNote = null;
        target.downMapName = null;
        target.pinkSquareName = null;
        target.pinkSquareNote = null;
    }
}
