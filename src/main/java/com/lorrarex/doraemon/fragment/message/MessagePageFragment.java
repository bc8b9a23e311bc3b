/*
 * Abstract base for a message feed page. The layout holds a pull-to-refresh list and a
 * pull-to-refresh empty-state scroll view, and only one of the two is visible at a time.
 * onCreateView wires both views so that a pull calls loadData(true) and scrolling to the very
 * bottom of the list calls loadData(false). It then calls the initLayout hook and starts the first
 * loadData(true). Subclasses implement loadData, manage the loading flag, and call
 * updateEmptyState when a request ends. The host calls refresh to start a refresh on whichever
 * view is currently shown.
 */
package com.lorrarex.doraemon.fragment.message;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.LogoGifLoadingView;
import com.lorrarex.doraemon.customview.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public abstract class MessagePageFragment extends Fragment {
    PullToRefreshRecyclerView pullToRefreshRecyclerView;
    PullToRefreshScrollView nullBgRefreshScrollview;
    View initLoadingView;
    RecyclerView recyclerView;
    LogoGifLoadingView scrollLoadingView;
    LogoGifLoadingView recyclerLoadingView;
    private View rootView;
    /**
     * Set by subclasses while a request is in flight; the scroll-to-bottom load and refresh() do
     * nothing while it is true.
     */
    boolean loading = false;
    /**
     * Starts true, so a refresh() issued before the first result goes to the empty-state view.
     */
    boolean empty = true;
    View nullBgContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.message_page_recycler_view, null, false);
        ButterKnife.inject(this, rootView);
        // Consumes every touch that reaches the root, so touches do not pass through to views
        // behind the page.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recyclerLoadingView = new LogoGifLoadingView(getActivity());
        pullToRefreshRecyclerView.setHeaderView(recyclerLoadingView);
        // The empty-state layout is placed inside the refreshable scroll view so it can be pulled
        // to refresh; fill-viewport stretches short content to the full height.
        ScrollView nullBg = nullBgRefreshScrollview.getRefreshableView();
        nullBg.addView(inflater.inflate(R.layout.message_null_news_bg, null));
        nullBg.setFillViewport(true);
        // Looked up before initLayout runs, so subclasses can adjust its layout params there.
        nullBgContent = nullBg.findViewById(R.id.null_bg_content);
        nullBgRefreshScrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollLoadingView = new LogoGifLoadingView(getActivity());
        scrollLoadingView.setBackgroundResource(R.color.background_color);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header's top and bottom margins both equal the list divider height.
        layoutParams.bottomMargin = layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.subject_list_view_divider_height);
        scrollLoadingView.setLayoutParams(layoutParams);
        nullBgRefreshScrollview.setHeaderView(scrollLoadingView);
        nullBgRefreshScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData(true);
            }
        });
        // The header shows a static image while the user is pulling and switches to an animation
        // once refreshing starts.
        nullBgRefreshScrollview.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    scrollLoadingView.showStaticLoading();
                } else if (state == PullToRefreshBase.State.REFRESHING) {
                    scrollLoadingView.showAnimatedLoading();
                }
            }
        });

        //pull down in recyclerview's message content
        pullToRefreshRecyclerView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    recyclerLoadingView.showStaticLoading();
                } else if (state == PullToRefreshBase.State.REFRESHING) {
                    recyclerLoadingView.showAnimatedLoading();
                }
            }
        });

        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadData(true);
            }
        });
        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        recyclerView.setBackgroundResource(R.drawable.message_center_null_bg_shape);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops, the last attached child is the adapter's
                // last item, and that child's bottom equals the RecyclerView's getBottom() value.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager().getChildCount() > 0) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.getPosition(layoutManager.getChildAt(layoutManager.getChildCount() - 1));
                    if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                        View lastChildView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                        if (lastChildView.getBottom() == recyclerView.getBottom()) {
                            if (!loading) {
                                loadData(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The empty view stays invisible until the first result; updateEmptyState then shows one
        // of the two views and hides initLoadingView.
        nullBgRefreshScrollview.setVisibility(View.INVISIBLE);
        // Runs after every view is set up and before the first load, so subclass layout changes
        // are in place before any data arrives.
        initLayout();
        loadData(true);
        return rootView;
    }

    protected void initLayout() {

    }

    /**
     * Stores the state that refresh() uses to pick a view. A non-empty state also clears the
     * list's placeholder background, so the items show against the root's background.
     */
    protected void updateEmptyState(boolean empty) {
        this.empty = empty;
        rootView.setBackgroundResource(R.drawable.message_center_bg_shape);
        if (!empty) {
            pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
            nullBgRefreshScrollview.setVisibility(View.GONE);
            recyclerView.setBackgroundResource(R.color.transparent);
        } else {
            pullToRefreshRecyclerView.setVisibility(View.GONE);
            nullBgRefreshScrollview.setVisibility(View.VISIBLE);
        }
        initLoadingView.setVisibility(View.GONE);
    }

    /**
     * Only acts when no request is running. On the list, it scrolls to the top first so the
     * refresh header is in view, and it skips the call if that view is already refreshing.
     */
    public void refresh() {
        if (!loading) {
            if (!empty) {
                if (!pullToRefreshRecyclerView.isRefreshing()) {
                    RecyclerView recyclerView = pullToRefreshRecyclerView.getRefreshableView();
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    linearLayoutManager.scrollToPosition(0);
                    pullToRefreshRecyclerView.setRefreshing();
                }
            } else {
                if (!nullBgRefreshScrollview.isRefreshing()) {
                    nullBgRefreshScrollview.setRefreshing();
                }
            }
        }
    }

    /**
     * Called with true to replace the data and with false to append the next page; implementations
     * must set loading and end with updateEmptyState.
     */
    abstract void loadData(boolean refresh);
}
