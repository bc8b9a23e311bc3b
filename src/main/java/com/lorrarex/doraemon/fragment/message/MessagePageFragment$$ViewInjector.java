/*
 * Binds the three views common to every message page onto MessagePageFragment's fields, and nulls
 * them again. The base class calls inject from onCreateView, before it configures any of these
 * views.
 */
package com.lorrarex.doraemon.fragment.message;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class MessagePageFragment$$ViewInjector {
    /**
     * The pull-to-refresh list, the empty-state scroll view and the initial loading view are each
     * looked up by id and cast to the field's type.
     */
    public static void inject(ButterKnife.Finder finder, MessagePageFragment fragment, Object source)
    {
        fragment.pullToRefreshRecyclerView = ((PullToRefreshRecyclerView)finder.findRequiredView(source, R.id.recycler_view, "field 'pullToRefreshRecyclerView'"));
        fragment.nullBgRefreshScrollview = ((PullToRefreshScrollView)finder.findRequiredView(source, R.id.null_bg_refresh_scrollview, "field 'nullBgRefreshScrollview'"));
        fragment.initLoadingView = finder.findRequiredView(source, R.id.init_loading_view, "field 'initLoadingView'");
    }

    public static void reset(MessagePageFragment fragment)
    {
        fragment.pullToRefreshRecyclerView = null;
        fragment.nullBgRefreshScrollview = null;
        fragment.initLoadingView = null;
    }
}
