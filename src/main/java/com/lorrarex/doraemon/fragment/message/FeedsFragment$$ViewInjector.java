/*
 * Binds the views of the feeds screen's layout onto FeedsFragment's fields and clears them again.
 * inject looks up each view by resource id through the ButterKnife finder and casts it to the
 * field's type, while reset nulls the same eight fields. FeedsFragment calls inject from
 * onCreateView before it touches any of these fields.
 */
package com.lorrarex.doraemon.fragment.message;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.ScrollMiddleLayout;
import com.viewpagerindicator.UnderlinePageIndicator;

public class FeedsFragment$$ViewInjector {
    /**
     * The quoted string names the target field, so that the error raised for an id missing from
     * the layout says which field could not be bound.
     */
    public static void inject(ButterKnife.Finder finder, FeedsFragment fragment, Object source)
    {
        fragment.feedsScrollMiddle = ((ScrollMiddleLayout)finder.findRequiredView(source, R.id.feeds_scroll_middle, "field 'feedsScrollMiddle'"));
        fragment.pointLayout = finder.findRequiredView(source, R.id.point_layout, "field 'pointLayout'");
        fragment.myFeeds = ((TextView)finder.findRequiredView(source, R.id.my_feeds, "field 'myFeeds'"));
        fragment.joinedFeeds = ((TextView)finder.findRequiredView(source, R.id.joined_feeds, "field 'joinedFeeds'"));
        fragment.pointNum = ((TextView)finder.findRequiredView(source, R.id.point_num, "field 'pointNum'"));
        fragment.pointNote = ((TextView)finder.findRequiredView(source, R.id.point_note, "field 'pointNote'"));
        fragment.feedsViewpager = ((ViewPager)finder.findRequiredView(source, R.id.feeds_viewpager, "field 'feedsViewpager'"));
        fragment.indicator = ((UnderlinePageIndicator)finder.findRequiredView(source, R.id.indicator, "field 'indicator'"));
    }

    /**
     * Dropping every reference means the fragment no longer holds on to a view tree that has been
     * torn down.
     */
    public static void reset(FeedsFragment fragment)
    {
        fragment.feedsScrollMiddle = null;
        fragment.pointLayout = null;
        fragment.myFeeds = null;
        fragment.joinedFeeds = null;
        fragment.pointNum = null;
        fragment.pointNote = null;
        fragment.feedsViewpager = null;
        fragment.indicator = null;
    }
}
