/*
 * Lists the topics the user has joined, fetching them from the server in pages of 20 ordered by
 * timestamp. loadData creates the adapter on its first call, then requests either the newest page
 * (refresh) or the page after the last feed already kept (load more). It replaces or appends the
 * results and lets the base class's updateEmptyState choose between the list and the empty view.
 * initLayout applies the bottom margin set by FeedsFragment to the empty-state content.
 */
package com.lorrarex.doraemon.fragment.message;

import android.view.View;
import android.widget.LinearLayout;

import com.lorrarex.doraemon.adapter.SubjectAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.JoinedFeedsRequest;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.JoinedFeed;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.util.UDIDUtils;

import java.util.LinkedList;
import java.util.List;

public class JoinedFeedsMessagePageFragment extends MessagePageFragment {
    /**
     * Must be set before onCreateView runs, because initLayout reads it there.
     */
    private int bottomMargin;
    SubjectAdapter adapter;
    /**
     * Kept parallel to joinedFeedList: each subject is taken from the feed at the same position,
     * and both lists are cleared together on refresh.
     */
    List<Subject> subjects = new LinkedList<Subject>();
    List<JoinedFeed> joinedFeedList = new LinkedList<JoinedFeed>();

    @Override
    void loadData(final boolean isRefresh) {
        // Blocks the base class's scroll-triggered load and refresh() while this request is in
        // flight; both callbacks clear it.
        loading = true;
        if (adapter == null) {
            // Until the first response arrives, the empty-state view is shown in place of the
            // still-empty list.
            adapter = new SubjectAdapter(null, subjects, getActivity(), 0, false, true, null);
            adapter.setHideSplitLine(true);
            recyclerView.setAdapter(adapter);
            pullToRefreshRecyclerView.setVisibility(View.GONE);
            nullBgRefreshScrollview.setVisibility(View.VISIBLE);
        }
        // Long.MAX_VALUE requests the newest feeds; when loading more, the timestamp of the last
        // kept feed is sent as the cursor, so the next page continues after it.
        long timestamp = Long.MAX_VALUE;
        if (!isRefresh && !joinedFeedList.isEmpty()) {
            timestamp = joinedFeedList.get(joinedFeedList.size() - 1).getTimestamp();
        }
        DataClient.getJoinedFeeds(new JoinedFeedsRequest(UDIDUtils.getUDID(), timestamp, 20), new DataCallback<List<JoinedFeed>>() {
            @Override
            public void onSuccess(List<JoinedFeed> feeds) {
                pullToRefreshRecyclerView.onRefreshComplete();
                nullBgRefreshScrollview.onRefreshComplete();
                loading = false;
                if (isRefresh) {
                    subjects.clear();
                    joinedFeedList.clear();
                }
                for (JoinedFeed feed : feeds) {
                    subjects.add(feed.getSubject());
                }
                joinedFeedList.addAll(feeds);
                // The third argument is true when the page came back short, for example 12 items
                // against the 20 requested; on failure it is always true.
                adapter.updateDataWithoutPosts(subjects, 0, feeds.size() < 20, true, null);
                adapter.notifyDataSetChanged();
                updateEmptyState(subjects.isEmpty());
            }

            @Override
            public void onFailure(FailResponse response) {
                pullToRefreshRecyclerView.onRefreshComplete();
                nullBgRefreshScrollview.onRefreshComplete();
                loading = false;
                adapter.updateDataWithoutPosts(subjects, 0, true, true, null);
                adapter.notifyDataSetChanged();
                updateEmptyState(subjects.isEmpty());
            }
        });
    }

    @Override
    protected void initLayout() {
        // The base class looks up nullBgContent before calling initLayout, so the margin can be
        // applied here.
        super.initLayout();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nullBgContent.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        nullBgContent.setLayoutParams(layoutParams);
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }
}
