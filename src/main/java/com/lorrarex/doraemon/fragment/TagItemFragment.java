/*
 * Shows one page of tags of the TagsType passed in its arguments, loaded ten at a time, with
 * pull-to-refresh and an empty-state view. onCreateView builds both pull-to-refresh containers,
 * wires their pull and refresh events to the loading header and loadTags, and starts the first
 * load. loadTags appends to the shared tags list or replaces its contents, and its callback calls
 * switchListView to show either the list or the empty view. The loading flag blocks a
 * bottom-of-list load and refreshIfIdle while a request is pending. setArguments must come before
 * the view is created, and so must setBottomMargin for its margin to apply.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.adapter.TagsAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.TagsRequest;
import com.lorrarex.doraemon.api.model.request.TagsType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.api.model.response.Tags;
import com.lorrarex.doraemon.customview.LogoGifLoadingView;
import com.lorrarex.doraemon.customview.PullToRefreshRecyclerView;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.LinkedList;
import java.util.List;

public class TagItemFragment extends Fragment {

    PullToRefreshRecyclerView pullToRefreshRecyclerView;

    /**
     * Header of the list container; its pull events switch it between static and animated loading.
     */
    LogoGifLoadingView recyclerHeaderView;

    PullToRefreshScrollView nullBgRefreshScrollview;

    /**
     * Header of the empty-state container, switched the same way by that container's pull events.
     */
    LogoGifLoadingView scrollHeaderView;

    View initLoadingView;

    /**
     * Content of the empty-state layout; applyBottomMargin gives it bottomMargin.
     */
    View nullBgContent;

    TagsAdapter adapter;

    private View rootView;
    RecyclerView recyclerView;
    /**
     * Optional listener from the host, passed each list scroll event after this class's own
     * handling; when null, nothing is forwarded.
     */
    RecyclerView.OnScrollListener scrollListener;
    /**
     * True from the start of loadTags until its callback runs, on success or failure.
     */
    boolean loading = false;
    /**
     * Records whether the empty view was last chosen; switchListView updates it after each load,
     * and refreshIfIdle uses it to pick which container to refresh.
     */
    boolean nullBgShown = true;
    /**
     * The one list the adapter displays; loads clear it or append to it and never reassign it.
     */
    List<Tag> tags =  new LinkedList<>();

    /**
     * Pixel margin for the empty-state content, set by the host before the view exists.
     */
    private int bottomMargin;

    private static String tagTypeKey = "tag_type";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because switchListView changes its background after loads finish.
        rootView = inflater.inflate(R.layout.tag_page_recycler_view, null);
        ButterKnife.inject(this, rootView);

        // 加上OnTouchListener以避免点击穿透
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the root, so none falls through
                // to views beneath this page.
                return true;
            }
        });

        // RecyclerView
        pullToRefreshRecyclerView.setMode(
                PullToRefreshBase.Mode.PULL_FROM_START);

        // Each container gets its own LogoGifLoadingView header, driven by that container's pull
        // events.
        recyclerHeaderView = new LogoGifLoadingView(getActivity());
        pullToRefreshRecyclerView.setHeaderView(recyclerHeaderView);

        // 无数据时显示的可下拉刷新的ScrollView
        ScrollView refreshView = nullBgRefreshScrollview.getRefreshableView();
        // The empty-state layout is placed inside the ScrollView so it can be pulled to refresh,
        // and fillViewport stretches it to the ScrollView's full height.
        View emptyView = inflater.inflate(R.layout.tag_null_news_bg, null);
        refreshView.addView(emptyView);
        refreshView.setFillViewport(true);
        // applyBottomMargin casts this view's params to LinearLayout.LayoutParams, so its parent
        // in the layout must be a LinearLayout.
        nullBgContent = refreshView.findViewById(R.id.null_bg_content);
        nullBgRefreshScrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollHeaderView = new LogoGifLoadingView(getActivity());
        scrollHeaderView.setBackgroundResource(R.color.background_color);
        // The header gets the divider height as its margin above and below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = getResources()
                .getDimensionPixelSize(R.dimen.subject_list_view_divider_height);

        layoutParams.topMargin = getResources()
                .getDimensionPixelSize(R.dimen.subject_list_view_divider_height);
        scrollHeaderView.setLayoutParams(layoutParams);
        nullBgRefreshScrollview.setHeaderView(scrollHeaderView);
        // Pulling either container reloads from the start with refresh=true, without checking the
        // loading flag.
        nullBgRefreshScrollview.setOnRefreshListener(new PullToRefreshBase
                .OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadTags(true);
            }
        });
        nullBgRefreshScrollview.setOnPullEventListener(
                new PullToRefreshBase.OnPullEventListener<ScrollView>() {
                    @Override
                    public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                        // PULL_TO_REFRESH shows a still logo and REFRESHING starts the animation;
                        // other states leave the header as it is.
                        if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                            scrollHeaderView.showStaticLoading();
                        } else if (state == PullToRefreshBase.State.REFRESHING) {
                            scrollHeaderView.showAnimatedLoading();
                        }
                    }
                });

        pullToRefreshRecyclerView.setOnPullEventListener(
                new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
                    @Override
                    public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                        if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                            recyclerHeaderView.showStaticLoading();
                        } else if (state == PullToRefreshBase.State.REFRESHING) {
                            recyclerHeaderView.showAnimatedLoading();
                        }
                    }
                });

        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase
                .OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadTags(true);
            }
        });

        // The inner RecyclerView, used for the adapter, backgrounds, paging and scroll-to-top.
        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        recyclerView.setBackgroundResource(R.drawable.message_center_null_bg_shape);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One listener both pages at the bottom and forwards events to scrollListener.
        // setOnScrollListener keeps a single listener, so the host's listener has to go through
        // scrollListener rather than being set on the RecyclerView.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only when scrolling stops and at least one child view is laid
                // out.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager().getChildCount() > 0) {
                    // 判断是否滚动到底部
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Loads the next page when the last laid-out child is the final adapter item
                    // and its bottom edge equals the RecyclerView's bottom. For example, with 20
                    // items, a last child at position 19 meeting that edge triggers
                    // loadTags(false).
                    if (layoutManager.getPosition(layoutManager.getChildAt(layoutManager.getChildCount() - 1))
                            == layoutManager.getItemCount() - 1
                            && recyclerView.getChildAt(
                            recyclerView.getChildCount() - 1).getBottom() ==
                            recyclerView.getBottom()) {
                        if (!loading) {
                            loadTags(false);
                        }
                    }
                }
                // Forwarded after the paging check, for every scroll state, not only idle.
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener != null) {
                    scrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });

        // The empty view stays hidden until the first result decides which container to show.
        nullBgRefreshScrollview.setVisibility(View.INVISIBLE);

        // Applied only here, so a margin set after the view exists has no effect.
        applyBottomMargin();
        loadTags(true);

        return rootView;
    }

    public void setScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private void applyBottomMargin() {
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) nullBgContent.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        nullBgContent.setLayoutParams(layoutParams);

    }

    /**
     * With refresh=true, requests from offset 0 and clears tags once the result arrives. With
     * refresh=false, asks for the tags after the id of the last one held. The adapter is created
     * on the first call and set again whenever the RecyclerView holds a different one.
     */
    private void loadTags(final boolean refresh) {

        loading = true;

        if (adapter == null) {
            adapter = new TagsAdapter(getActivity(), tags);
        }
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }

        // The offset is the last tag's id, not a count; e.g. if the last tag held has id 873, the
        // request uses offset 873. With no tags held, a non-refresh load also starts at 0.
        long offset = 0;
        if (!refresh) {
            if (!tags.isEmpty()) {
                offset = tags.get(tags.size() - 1).getId();
            }
        }

        // The page size of 10 here must match the 10 compared in onSuccess to detect a short page.
        DataClient.getTags(new TagsRequest(UDIDUtils.getUDID(), 10, offset,
                        (TagsType) getArguments().getSerializable(tagTypeKey)),
                new DataCallback<Tags>() {
                    @Override
                    public void onSuccess(Tags result) {

                        // Both containers end their refresh, whichever one started it.
                        pullToRefreshRecyclerView.onRefreshComplete();
                        nullBgRefreshScrollview.onRefreshComplete();
                        loading = false;

                        // Clearing waits for success, so a failed refresh keeps the old tags on
                        // screen.
                        if (refresh) {
                            tags.clear();
                        }

                        // The second updateData argument is true when the page held fewer than ten
                        // tags (e.g. 7) or the result was null or empty; a full page of 10 passes
                        // false.
                        if (result != null && !result.getTags().isEmpty()) {
                            List<Tag> newList = result.getTags();
                            tags.addAll(newList);
                            adapter.updateData(tags, newList.size() < 10);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.updateData(tags, true);
                            adapter.notifyDataSetChanged();
                        }

                        // The empty view is chosen only when no tags are held at all, so an empty
                        // next page keeps the list visible.
                        switchListView(tags.isEmpty());

                    }

                    @Override
                    public void onFailure(FailResponse error) {
                        // Failure keeps the current tags, passes true to the adapter and still
                        // clears both refresh states and loading, so a later pull or bottom scroll
                        // can retry.
                        loading = false;
                        pullToRefreshRecyclerView.onRefreshComplete();
                        nullBgRefreshScrollview.onRefreshComplete();
                        adapter.updateData(tags, true);
                        adapter.notifyDataSetChanged();
                        switchListView(tags.isEmpty());
                    }
                });
    }

    /**
     * show=true shows the empty view and hides the list; show=false does the reverse and makes the
     * list's own background transparent. Either way the initial loading view is hidden and the
     * root gets its normal background, so the first result always ends the initial loading state.
     */
    final void switchListView(boolean show) {
        nullBgShown = show;
        rootView.setBackgroundResource(R.drawable.message_center_bg_shape);
        if (!show) {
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
     * TagFragment calls this when the label of the page already shown is tapped. It does nothing
     * while a load is pending. Otherwise it scrolls the list to the top and starts its refresh, or
     * starts the empty view's refresh, whichever nullBgShown selects, unless that container is
     * already refreshing. The refresh then runs onRefresh and so loadTags(true).
     */
    public void refreshIfIdle() {
        if (!loading) {
            if (!nullBgShown) {
                if (!pullToRefreshRecyclerView.isRefreshing()) {
                    ((LinearLayoutManager) pullToRefreshRecyclerView.getRefreshableView()
                            .getLayoutManager()).scrollToPosition(0);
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
     * Only stored; onCreateView reads it once through applyBottomMargin, so a later call does not
     * move an existing view.
     */
    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }
}
