/*
 * Shows a list of subjects for a fixed set of map topics, fetching them from the server twenty
 * thread ids at a time. onCreateView reads the topics, tile and region from the arguments and
 * wires two pull-to-refresh containers: a RecyclerView for results and a scroll view for the empty
 * state. It then either shows the empty state or starts the first load. loadSubjects takes the
 * next slice of threadIds through threadOffset, asks DataClient for those threads and replaces or
 * extends subjects in the callback, and scrolling to the end of the list starts the next slice.
 * showNullState picks which container is visible, and CurrentSquareEvent posts keep the adapter's
 * current-square flag up to date.
 */
package com.lorrarex.doraemon.fragment.marker;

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
import com.lorrarex.doraemon.adapter.SubjectAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.MarkerNewsRequest;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.MapTopic;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.api.model.response.Subjects;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.LogoGifLoadingView;
import com.lorrarex.doraemon.customview.PullToRefreshRecyclerView;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.util.DataUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MarkerPageFragment extends Fragment {
    View initLoadingView;
    PullToRefreshRecyclerView pullToRefreshRecyclerView;
    PullToRefreshScrollView nullBgRefreshScrollview;

    RecyclerView recyclerView;
    SubjectAdapter adapter;
    /**
     * Shared with the adapter: the same list object is passed to SubjectAdapter, refilled in place
     * by loadSubjects and announced with notifyDataSetChanged.
     */
    List<Subject> subjects = new LinkedList<>();
    private Tile tile;
    /**
     * Read from the arguments with -1 as the default; a value above zero makes onEventMainThread
     * match by region, otherwise by tile.
     */
    long regionId;
    boolean isCurrentSquare = false;
    /**
     * Set at the start of loadSubjects and cleared in its callbacks; the scroll listener checks it
     * before starting another page.
     */
    boolean isLoading = false;
    boolean isEmpty = true;
    /**
     * Every thread id from the topics, in argument order; filled in onCreateView and cut into
     * pages by takeNextThreadIds.
     */
    private final List<Long> threadIds = new ArrayList<>();
    /**
     * Index of the last id handed out from threadIds; -1 means none yet, and a refresh resets it
     * to -1 so paging restarts at index 0.
     */
    private int threadOffset = -1;
    private View rootView;
    LogoGifLoadingView recyclerLoadingView;
    LogoGifLoadingView scrollLoadingView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments written by newInstance; topics may be null or empty, which leads to the empty
        // state further down.
        ArrayList<MapTopic> topics = (ArrayList<MapTopic>) getArguments().getSerializable("topics");
        tile = (Tile) getArguments().getSerializable("tile");
        regionId = getArguments().getLong("regionId", -1);
        rootView = inflater.inflate(R.layout.message_page_recycler_view, null);
        // Fills the three view fields through ButterKnife; they must be set before the listeners
        // below use them.
        ButterKnife.inject(this, rootView);

        // Returning true consumes every touch on the root, so touches do not pass to views
        // underneath this page.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Both containers start with pulling disabled; their loading headers and refresh listeners
        // are still attached below.
        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerLoadingView = new LogoGifLoadingView(getActivity());
        //刷新列表
        pullToRefreshRecyclerView.setHeaderView(recyclerLoadingView);

        //显示无数据的界面

        ScrollView scrollView = nullBgRefreshScrollview.getRefreshableView();
        // The empty-state layout becomes the scroll view's child, and fillViewport stretches it to
        // the full visible height.
        View messageNullBg = inflater.inflate(R.layout.message_null_news_bg, null);
        scrollView.addView(messageNullBg);
        scrollView.setFillViewport(true);

        nullBgRefreshScrollview.setMode(PullToRefreshBase.Mode.DISABLED);
        scrollLoadingView = new LogoGifLoadingView(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The same divider-height margin is used above and below the loading header.
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.subject_list_view_divider_height);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.subject_list_view_divider_height);
        scrollLoadingView.setLayoutParams(layoutParams);
        nullBgRefreshScrollview.setHeaderView(scrollLoadingView);
        // Static logo while the user pulls, animated logo once a refresh is running.
        nullBgRefreshScrollview.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State event, PullToRefreshBase.Mode direction) {
                if (event == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    scrollLoadingView.showStaticLoading();
                } else if (event == PullToRefreshBase.State.REFRESHING) {
                    scrollLoadingView.showAnimatedLoading();
                }
            }
        });
        // A refresh from the empty state also resets paging and reloads from the first thread id.
        nullBgRefreshScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 下拉刷新事件
                loadSubjects(true);
            }
        });


        pullToRefreshRecyclerView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
            @Override public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State event, PullToRefreshBase.Mode direction) {
                if (event == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    recyclerLoadingView.showStaticLoading();
                } else if (event == PullToRefreshBase.State.REFRESHING) {
                    recyclerLoadingView.showAnimatedLoading();
                }
            }
        });
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // 下拉刷新事件
                loadSubjects(true);
            }
        });
        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        recyclerView.setBackgroundResource(R.drawable.message_center_null_bg_shape);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter field outlives the view, so a recreated view for the same fragment
        // reattaches the existing adapter; otherwise loadSubjects creates it on first use.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only acts once scrolling stops. It takes the adapter position of the last
                // attached child, and if that is the final item and its bottom equals the
                // RecyclerView's bottom while no load runs, it loads the next page. Example: with
                // 20 items shown and position 19 flush at the bottom, loadSubjects(false) runs.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager().getChildCount() > 0) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.getPosition(layoutManager.getChildAt(layoutManager.getChildCount() - 1));
                    if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                        View lastChildView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                        int lastChildBottom = lastChildView.getBottom();
                        int recyclerBottom = recyclerView.getBottom();
                        if (lastChildBottom == recyclerBottom && !isLoading) {
                            loadSubjects(false);
                        }
                    }
                }
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Sticky registration delivers the last posted CurrentSquareEvent at once as well as later
        // ones; onDestroyView unregisters.
        EventBus.getDefault().registerSticky(this);

        // Starting value of the flag, computed from the tile and region; later changes come in
        // through onEventMainThread.
        isCurrentSquare = DataUtils.isCurrentSquare(tile, regionId);

        if (topics == null || topics.isEmpty()) {
            showNullState(true);
        } else {
            // Rebuilds the id list from scratch so each topic id appears once per view creation.
            threadIds.clear();
            for (MapTopic t : topics) {
                threadIds.add(t.getId());
            }
            loadSubjects(true);
        }
        return rootView;
    }

    /**
     * Loads one page of at most 20 threads. With refresh true, paging restarts at the first id and
     * the success callback clears subjects before adding results; with false it appends the next
     * slice. It creates the adapter on first use, so recyclerView must already be set up.
     */
    final void loadSubjects(final boolean refresh) {
        isLoading = true;
        if (adapter == null) {
            adapter = new SubjectAdapter(tile, subjects, getActivity(), regionId, true, isCurrentSquare, null);
            adapter.setHideSplitLine(true);
            recyclerView.setAdapter(adapter);
        }
        if (refresh) {
            threadOffset = -1;
        }
        final List<Long> threadIds = takeNextThreadIds();
        // An empty slice means every id has been handed out: no request is sent, the adapter is
        // updated with true as its third argument and the visible container is settled from the
        // current list.
        if (threadIds.isEmpty()) { // 没有更多数据了
            adapter.updateDataWithoutPosts(subjects, regionId, true, isCurrentSquare, null);
            adapter.notifyDataSetChanged();
            showNullState(subjects.isEmpty());
            return;
        }

        MarkerNewsRequest.Builder builder = new MarkerNewsRequest.Builder().setUdid(UDIDUtils.getUDID());
        builder.setThreadIds(threadIds);
        // 更新位置信息
        GetCurrentLocationEvent locationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        if (locationEvent != null && locationEvent.getCurrentLocation() != null) {
            builder.setLocation(locationEvent.getCurrentLocation());
        }

        DataClient.getThreadsByIds(builder.build(), new DataCallback<Subjects>() {

            // Both containers end their refresh state, whichever one started this load.
            @Override public void onSuccess(Subjects subjectsResult) {
                // 对话题列表进行刷新
                pullToRefreshRecyclerView.onRefreshComplete();
                // 对0话题时的刷新进行刷新
                nullBgRefreshScrollview.onRefreshComplete();
                isLoading = false;
                if (refresh) {
                    subjects.clear();
                }
                if (subjectsResult != null) {
                    List<Subject> resultSubjects = subjectsResult.getThreads();
                    subjects.addAll(resultSubjects);
                    // The third argument is resultSubjects.size() < 20: a reply with 5 threads
                    // passes true, a full reply of 20 passes false.
                    adapter.updateDataWithoutPosts(subjects, regionId, resultSubjects.size() < 20, isCurrentSquare, null); // 更新状态（是否有更多/loading/no_more/...）
                    adapter.notifyDataSetChanged();
                }
                showNullState(subjects.isEmpty());
            }

            // On failure the list keeps what it already held, even for a refresh, and the adapter
            // is updated with true as its third argument.
            @Override public void onFailure(FailResponse error) {
                isLoading = false;
                // 对话题列表进行刷新
                pullToRefreshRecyclerView.onRefreshComplete();
                // 对0话题时的刷新进行刷新
                nullBgRefreshScrollview.onRefreshComplete();
                adapter.updateDataWithoutPosts(subjects, regionId, true, isCurrentSquare, null);
                adapter.notifyDataSetChanged();
                showNullState(subjects.isEmpty());
            }
        });
    }

    /**
     * Returns the next up to 20 ids after threadOffset and advances the offset past them. With 45
     * ids and offset -1, calls return indices 0–19, 20–39 and 40–44, and every later call returns
     * an empty list.
     */
    private List<Long> takeNextThreadIds() {
        final int PER_PAGE = 20;
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < PER_PAGE; ++i) {
            // The offset advances before the bounds check, so each call after the ids run out
            // still moves it one step further.
            ++threadOffset;
            if (threadOffset >= threadIds.size()) {
                break;
            }
            ids.add(threadIds.get(threadOffset));
        }
        return ids;
    }

    /**
     * Every call also hides initLoadingView, so whichever outcome comes first ends the initial
     * loading display.
     */
    protected void showNullState(boolean isNull) {
        isEmpty = isNull;
        rootView.setBackgroundResource(R.drawable.message_center_bg_shape);
        if (!isNull) {
            // 如果当前有数据则显示列表
            pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
            nullBgRefreshScrollview.setVisibility(View.GONE);
            // Replaces the empty-list background set on the RecyclerView in onCreateView once
            // there is data to show.
            recyclerView.setBackgroundResource(R.color.transparent);
        } else {
            pullToRefreshRecyclerView.setVisibility(View.GONE);
            nullBgRefreshScrollview.setVisibility(View.VISIBLE);
        }
        initLoadingView.setVisibility(View.GONE);
    }

    /**
     * squareId is stored under the "regionId" key that onCreateView reads.
     */
    public static MarkerPageFragment newInstance(ArrayList<MapTopic> topics, Tile tile, long squareId) {
        MarkerPageFragment fragment = new MarkerPageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("topics", topics);
        bundle.putSerializable("tile", tile);
        bundle.putLong("regionId", squareId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Delivered on the main thread by EventBus. The event is asked about the region when regionId
     * is positive, otherwise about the tile.
     */
    public void onEventMainThread(CurrentSquareEvent event) {
        boolean isCurrentSquare;
        if (regionId > 0) {
            isCurrentSquare = event.isCurrentSquare(regionId);
        } else {
            isCurrentSquare = event.isCurrentSquare(tile);
        }
        // The adapter is updated only when the flag changes. If no load has created the adapter
        // yet, the new field value is picked up when loadSubjects creates it.
        if (this.isCurrentSquare != isCurrentSquare) {
            this.isCurrentSquare = isCurrentSquare;
            if (adapter != null) {
                adapter.updateDataWithoutPosts(subjects, regionId, true, isCurrentSquare, null);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pairs with registerSticky in onCreateView so a destroyed view receives no more events.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
