/*
 * Wires a StartPageLogoView to its five rectangle images. inject finds the views with ids rect_1
 * to rect_5 under the source and stores each one, cast to ImageView, in the matching field; reset
 * clears them again. inject needs the layout holding those ids to be inflated first.
 */
package com.lorrarex.doraemon.customview;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class StartPageLogoView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.customview.StartPageLogoView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rect_1, "field 'rectView1'");
    target.rectView1 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rect_2, "field 'rectView2'");
    target.rectView2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rect_3, "field 'rectView3'");
    target.rectView3 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rect_4, "field 'rectView4'");
    target.rectView4 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rect_5, "field 'rectView5'");
    target.rectView5 = (ImageView) view;
  }

  /**
   * After this the fields are null, so inject must run again before the view uses them.
   */
  public static void reset(com.lorrarex.doraemon.customview.StartPageLogoView target) {
    target.rectView1 = null;
    target.rectView2 = null;
    target.rectView3 = null;
    target.rectView4 = null;
    target.rectView5 = null;
  }
}
