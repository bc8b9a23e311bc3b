/*
 * Binds the three views MarkerPageFragment uses from its layout and releases them again. inject
 * looks up each id in source through the finder and assigns the result to the target's field,
 * casting the two pull-to-refresh containers and keeping initLoadingView as a plain View. The
 * quoted field name is handed to the finder with each lookup. reset sets the same three fields
 * back to null so the fragment stops holding those views.
 */
package com.lorrarex.doraemon.fragment.marker;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class MarkerPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.fragment.marker.MarkerPageFragment target, Object source) {
    target.pullToRefreshRecyclerView = (PullToRefreshRecyclerView) finder.findRequiredView(source, R.id.recycler_view, "field 'pullToRefreshRecyclerView'");
    target.nullBgRefreshScrollview = (PullToRefreshScrollView) finder.findRequiredView(source, R.id.null_bg_refresh_scrollview, "field 'nullBgRefreshScrollview'");
    target.initLoadingView = finder.findRequiredView(source, R.id.init_loading_view, "field 'initLoadingView'");
  }

  public static void reset(com.lorrarex.doraemon.fragment.marker.MarkerPageFragment target) {
    target.pullToRefreshRecyclerView = null;
    target.nullBgRefreshScrollview = null;
    target.initLoadingView = null;
  }
}
