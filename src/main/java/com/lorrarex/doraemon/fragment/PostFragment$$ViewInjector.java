package com.lorrarex.doraemon.fragment;

import android.widget.Button;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

// Looked up by Butter Knife through its class name to inject the fragment's views.
public class PostFragment$$ViewInjector {
  /**
   * Binds the post button. findRequiredView throws when R.id.post_btn is missing from the layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.fragment.PostFragment target, Object source) {
    target.postButton = (Button) finder.findRequiredView(source, R.id.post_btn, "field 'postButton'");
  }

  /**
   * Clears the bound button.
   */
  public static void reset(com.lorrarex.doraemon.fragment.PostFragment target) {
    target.postButton = null;
  }
}
