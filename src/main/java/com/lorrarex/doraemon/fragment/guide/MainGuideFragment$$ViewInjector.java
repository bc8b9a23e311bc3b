/*
 * Binds MainGuideFragment's pager, colour background and indicator fields to views found in its
 * layout, and clears them again.
 */
package com.lorrarex.doraemon.fragment.guide;

import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;

import cn.taurusxi.guidebackgroundcoloranimation.library.ColorAnimationView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.CirclePageIndicator;

public class MainGuideFragment$$ViewInjector
{
  /**
   * findRequiredView fails with an error that quotes the given field text when an id is missing
   * from source, so a missing view shows up at binding time.
   */
  public static void inject(ButterKnife.Finder finder, MainGuideFragment target, Object source)
  {
    target.viewPager = ((ViewPager)finder.findRequiredView(source, R.id.main_guide_viewpager, "field 'mainGuideViewpager'"));
    target.colorAnimationView = ((ColorAnimationView)finder.findRequiredView(source, R.id.bg_color_animation_view, "field 'bgColorAnimationView'"));
    target.indicator = ((CirclePageIndicator)finder.findRequiredView(source, R.id.indicator, "field 'indicator'"));
  }

  /**
   * Nulls all three fields so the fragment stops holding the views.
   */
  public static void reset(MainGuideFragment target)
  {
    target.viewPager = null;
    target.colorAnimationView = null;
    target.indicator = null;
  }
}
