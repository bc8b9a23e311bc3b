/*
 * Used by ButterKnife.inject to set LogoGifLoadingView's gifView from the inflated views; reset
 * clears it again.
 */
package com.lorrarex.doraemon.customview;

import android.view.View;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

// Generated code from Butter Knife. Do not modify!
public class LogoGifLoadingView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.customview.LogoGifLoadingView target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, and this string names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.gif_view, "field 'gifImageView'");
    target.gifView = (GifImageView) view;
  }

  public static void reset(com.lorrarex.doraemon.customview.LogoGifLoadingView target) {
    target.gifView = null;
  }
}
