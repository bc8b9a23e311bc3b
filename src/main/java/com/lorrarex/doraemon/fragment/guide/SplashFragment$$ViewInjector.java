/*
 * Binds SplashFragment's image and skip-button fields to views found in its layout, and clears
 * them again.
 */
package com.lorrarex.doraemon.fragment.guide;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.NetworkImageView;

public class SplashFragment$$ViewInjector
{
  /**
   * Each id must exist in source, or findRequiredView fails.
   */
  public static void inject(ButterKnife.Finder finder, SplashFragment target, Object source)
  {
    target.splashImage = ((NetworkImageView)finder.findRequiredView(source, R.id.splash_image, "field 'splashImageView'"));
    target.skipButton = ((TextView)finder.findRequiredView(source, R.id.skip, "field 'skip'"));
  }

  /**
   * Clears both references to the views.
   */
  public static void reset(SplashFragment target)
  {
    target.splashImage = null;
    target.skipButton = null;
  }
}
