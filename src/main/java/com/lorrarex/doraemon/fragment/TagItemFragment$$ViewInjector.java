/*
 * Binds and clears the three views TagItemFragment takes from its layout: the pull-to-refresh
 * list, the empty-state scroll view and the initial loading view. inject throws through
 * findRequiredView when an id is missing, and reset nulls the same three fields.
 */
package com.lorrarex.doraemon.fragment;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

// Looked up by Butter Knife through its class name to inject the fragment's views.
public class TagItemFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.fragment.TagItemFragment target, Object source) {
    target.pullToRefreshRecyclerView = (PullToRefreshRecyclerView) finder.findRequiredView(source, R.id.recycler_view,
        "field 'pullToRefreshRecyclerView'");
    target.nullBgRefreshScrollview = (PullToRefreshScrollView) finder.findRequiredView(source, R.id.null_bg_refresh_scrollview,
        "field 'nullBgRefreshScrollview'");
    // Kept as a plain View; TagItemFragment only changes its visibility.
    target.initLoadingView = finder.findRequiredView(source, R.id.init_loading_view, "field 'initLoadingView'");
  }

  public static void reset(com.lorrarex.doraemon.fragment.TagItemFragment target) {
    target.pullToRefreshRecyclerView = null;
    target.nullBgRefreshScrollview = null;
    target.initLoadingView = null;
  }
}
