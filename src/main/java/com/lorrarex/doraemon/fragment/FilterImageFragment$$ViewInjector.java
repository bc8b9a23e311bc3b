/*
 * Binds FilterImageFragment's four view fields to views found by id in the inflated layout, and
 * clears them again in reset. The fields are package-private so this class, in the same package,
 * can assign them directly.
 */
package com.lorrarex.doraemon.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class FilterImageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FilterImageFragment target, Object source) {
    View view;
    // Each lookup is required, and the quoted text names the field in any failure report.
    view = finder.findRequiredView(source, R.id.filter_viewpager, "field 'filterViewpager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.done, "field 'done'");
    target.doneButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.close, "field 'close'");
    target.closeButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.filter_index_layout, "field 'filterIndexLayout'");
    target.filterIndexLayout = (LinearLayout) view;
  }

  /**
   * Dropping the view references lets the fragment's torn-down views be released.
   */
  public static void reset(FilterImageFragment target) {
    target.viewPager = null;
    target.doneButton = null;
    target.closeButton = null;
    target.filterIndexLayout = null;
  }
}
