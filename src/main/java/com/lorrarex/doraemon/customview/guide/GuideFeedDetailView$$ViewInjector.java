/*
 * Binds the feed detail guide's views: the base background, content and icon first, then four text
 * fields, the two section layouts and the divider. Reset clears them in the same order.
 */
package com.lorrarex.doraemon.customview.guide;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

// Generated code from Butter Knife. Do not modify!
public class GuideFeedDetailView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final GuideFeedDetailView target, Object source) {
        BaseFunctionGuideView$$ViewInjector.inject(finder, target, source);

        // The swipe fields are read from the lock_note and lock_name ids, so the image feed layout
        // must define those ids. Any required id that is absent makes findRequiredView fail.
        target.swipeNote = (TextView) finder.findRequiredView(source, R.id.lock_note, "field 'swipeNote'");
        target.swipeName = (TextView) finder.findRequiredView(source, R.id.lock_name, "field 'swipeName'");
        target.detailMapName = (TextView) finder.findRequiredView(source, R.id.detail_map_name, "field 'detailMapName'");
        target.detailMapNote = (TextView) finder.findRequiredView(source, R.id.detail_map_note, "field 'detailMapNote'");
        target.guideSwipeLayout = finder.findRequiredView(source, R.id.guide_lock_layout, "field 'guideSwipeLayout'");
        target.guideDetailMapLayout = finder.findRequiredView(source, R.id.guide_detail_map_layout, "field 'guideDetailMapLayout'");
        target.spitLine = finder.findRequiredView(source, R.id.spit_line, "field 'spitLine'");
    }

    public static void reset(GuideFeedDetailView target) {
        BaseFunctionGuideView$$ViewInjector.reset(target);

        target.swipeNote = null;
        target.swipeName = null;
        target.detailMapName = null;
        target.detailMapNote = null;
        target.guideSwipeLayout = null;
        target.guideDetailMapLayout = null;
        target.spitLine = null;
    }
}
