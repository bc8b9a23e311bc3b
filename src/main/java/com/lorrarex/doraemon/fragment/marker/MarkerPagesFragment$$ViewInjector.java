/*
 * Binds the three views MarkerPagesFragment uses: the pager, the heading text and the layout whose
 * bottom margin the fragment adjusts. inject finds each required id in source through the finder
 * and casts it to the field's type. reset sets the same fields back to null.
 */
package com.lorrarex.doraemon.fragment.marker;

import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class MarkerPagesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.fragment.marker.MarkerPagesFragment target, Object source) {
    target.viewPager = (ViewPager) finder.findRequiredView(source, R.id.message_viewpager, "field 'messageViewpager'");
    target.topicsHere = (TextView) finder.findRequiredView(source, R.id.topics_here, "field 'topicsHere'");
    target.fragmentLayout = (RelativeLayout) finder.findRequiredView(source, R.id.fragment_layout, "field 'fragmentLaoyut'");
  }

  public static void reset(com.lorrarex.doraemon.fragment.marker.MarkerPagesFragment target) {
    target.viewPager = null;
    target.topicsHere = null;
    target.fragmentLayout = null;
  }
}
