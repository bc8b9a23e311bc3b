/*
 * Looks up four child views of a FloatLocalButton by id in the given source and stores them in its
 * package-private fields. reset clears those fields again by setting each to null. inject only
 * works after the layout that holds those ids has been inflated.
 */
package com.lorrarex.doraemon.customview;

import android.view.View;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class FloatLocalButton$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FloatLocalButton target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and its message names the field given here.
    view = finder.findRequiredView(source, R.id.float_local_icon, "field 'floatButtonLocalIconView'");
    target.floatButtonLocalIconView = view;
    
    view = finder.findRequiredView(source, R.id.float_leave_icon, "field 'floatButtonLeaveIconView'");
    target.floatButtonLeaveIconView = view;
    
    view = finder.findRequiredView(source, R.id.float_local_button_background, "field 'floatButtonLocalBackgroundView'");
    target.floatButtonLocalBackgroundView = view;
    
    view = finder.findRequiredView(source, R.id.float_leave_button_background, "field 'floatButtonLeaveBackgroundView'");
    target.floatButtonLeaveBackgroundView = view;
  }

  public static void reset(FloatLocalButton target) {
    target.floatButtonLocalIconView = null;
    target.floatButtonLeaveIconView = null;
    target.floatButtonLocalBackgroundView = null;
    target.floatButtonLeaveBackgroundView = null;
  }
}
