/*
 * Lists notification messages in pages of 20 and keeps only those whose uri maps to a screen the
 * app can open. Swiping an item right marks its thread read and removes it. loadData requests
 * messages from offset 0 or from the timestamp of the last held post. NotificationPageCallback
 * posts any summary as a sticky MessageSummaryEvent, filters the page through buildIntent, and
 * stores each kept post's Intent in postIntents before handing both collections to the adapter.
 * The posts list is shared by the callback, the swipe listener and the delete handler; the last
 * two remove by position and notify the adapter of that single removal.
 */
package com.lorrarex.doraemon.fragment.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.SubjectDetailActivity;
import com.lorrarex.doraemon.adapter.NotificationMessageAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.MessageRequest;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.NotificationMessage;
import com.lorrarex.doraemon.api.model.response.NotificationMessagePost;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.event.DeleteNotificationMessageEvent;
import com.lorrarex.doraemon.event.MessageSummaryEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.listener.SwipeableRecyclerViewTouchListener;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NotificationMessagePageFragment extends MessagePageFragment {
    NotificationMessageAdapter adapter;
    List<NotificationMessagePost> posts = new LinkedList<>();
    /**
     * Holds the Intent that buildIntent produced for each kept post, filled page by page in the
     * callback, so the adapter can open a post's screen.
     */
    Map<NotificationMessagePost, Intent> postIntents = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Gives notifyItemRemoved calls from swipes and deletes an item animation.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Right swipes mark the thread read and drop the item; left swipes do nothing.
        SwipeableRecyclerViewTouchListener swipeListener = new SwipeableRecyclerViewTouchListener(recyclerView,
                new SwipeToReadListener(this));
        recyclerView.addOnItemTouchListener(swipeListener);
        return root;
    }

    @Override
    void loadData(final boolean refresh) {
        loading = true;
        if (adapter == null) {
            adapter = new NotificationMessageAdapter(posts, postIntents, getActivity());
            recyclerView.setAdapter(adapter);
        }
        MessageRequest.Builder builder = new MessageRequest.Builder()
                .setLimit(20)
                .setUdid(UDIDUtils.getUDID());
        // Paging example: on refresh or with no posts the offset is 0; if the last held post has
        // timestamp 1500, the next request passes 1500.
        if (refresh || posts.isEmpty()) builder.setOffset(0L);
        else builder.setOffset(posts.get(posts.size() - 1).getTimestamp());
        DataClient.getMessages(builder.build(), new NotificationPageCallback(this, refresh));
    }

    public void onEventMainThread(DeleteNotificationMessageEvent event) {
        // The event's position must index the current posts list; later items shift down by one
        // after the removal.
        posts.remove(event.getPosition());
        // Passes the adapter's own loading flag back so deleting an item does not change the
        // footer's load state.
        adapter.update(posts, postIntents, adapter.isLoading());
        adapter.notifyItemRemoved(event.getPosition());
        updateEmptyState(posts.isEmpty());
    }

    @Override
    public void refresh() {
        if (loading) return;
        if (empty) {
            if (!nullBgRefreshScrollview.isRefreshing())
                nullBgRefreshScrollview.setRefreshing();
        } else {
            if (!pullToRefreshRecyclerView.isRefreshing()) {
                ((LinearLayoutManager) pullToRefreshRecyclerView.getRefreshableView().getLayoutManager()).scrollToPosition(0);
                pullToRefreshRecyclerView.setRefreshing();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    // Maps the post's uri to the screen it opens, or null if it cannot be opened
    final Intent buildIntent(NotificationMessagePost post, Context context) {
        // Yields null for an empty uri, a uri without host or query, an unknown host, missing
        // required parameters, or a number that fails to parse; a URISyntaxException is thrown
        // before intent is set, so it also yields null.
        Intent intent = null;
        if (!TextUtils.isEmpty(post.getUri())) {
            try {
                URI uri = new URI(post.getUri());
                String host = uri.getHost();
                String query = uri.getQuery();
                if (host == null || query == null) {
                    return null;
                }
                if (host.equals("thread") || host.equals("comment")) {
                    Map<String, String> paramsMap = parseQueryParams(query);
                    String tileParam = paramsMap.get("tile");
                    // The tile value must look like "lat_lon" and is split at the first
                    // underscore, so tile=31.2_121.5 becomes LatLong(31.2, 121.5).
                    if (tileParam == null || tileParam.indexOf("_") < 0) {
                        return null;
                    }
                    intent = new Intent();
                    ZoomType zoomType = ZoomType.zoomTypeValueOf(paramsMap.get("zoom"));
                    if (paramsMap.containsKey("regionId"))
                        intent.putExtra("regionId", Long.parseLong(paramsMap.get("regionId")));
                    LatLong commentLatLong = new LatLong(Double.parseDouble(tileParam.substring(0, tileParam.indexOf("_"))),
                            Double.parseDouble(tileParam.substring(tileParam.indexOf("_") + 1)));
                    Tile tile = new Tile(commentLatLong, zoomType);
                    // A thread uri takes the id from its last path segment, so a path of /4521
                    // gives 4521; a comment uri reads the threadId parameter instead, and if it is
                    // absent Long.parseLong(null) throws NumberFormatException, which the catch
                    // below turns into null.
                    intent.putExtra("threadId", host.equals("thread") ? Long.parseLong(uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1)) : Long.parseLong(paramsMap.get("threadId")));
                    intent.putExtra("tile", tile);
                    intent.putExtra("commentByMe", post.getPost().isCommentByMe());
                    intent.putExtra("isMine", post.getPost().isMine());
                    intent.putExtra("post", post.getPost());
                    if (!TextUtils.isEmpty(paramsMap.get("tagId")))
                        intent.putExtra("tagId", Long.parseLong(paramsMap.get("tagId")));
                    intent.setClass(context, SubjectDetailActivity.class);
                } else if (host.equals("tile")) {
                    Map<String, String> paramsMap = parseQueryParams(query);
                    // A tile uri must carry both lat and lon; zoom and regionId are optional here.
                    if (!paramsMap.containsKey("lat") || !paramsMap.containsKey("lon")) {
                        return null;
                    }
                    intent = new Intent();
                    ZoomType zoomType = ZoomType.zoomTypeValueOf(paramsMap.get("zoom"));
                    double lat = Double.parseDouble(paramsMap.get("lat"));
                    double lon = Double.parseDouble(paramsMap.get("lon"));
                    if (paramsMap.containsKey("regionId"))
                        intent.putExtra("regionId", Long.parseLong(paramsMap.get("regionId")));
                    Tile tile = new Tile(new LatLong(lat, lon), zoomType);
                    intent.putExtra("tile", tile);
                    intent.setClass(context, RegionNewsActivity.class);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Drops the partly filled intent so a malformed number never yields a half-built
                // screen request.
                intent = null;
            }
        }
        return intent;
    }

    private static Map<String, String> parseQueryParams(String query) {
        Map<String, String> paramsMap = new HashMap<>();
        // Splits on "&" and then on "=", keeping only the first two pieces: "a=b=c" maps a to b,
        // "a" alone is skipped, and with a repeated key the last one wins.
        for (String param : query.split("&")) {
            String[] pair = param.split("=");
            if (pair.length >= 2) {
                paramsMap.put(pair[0], pair[1]);
            }
        }
        return paramsMap;
    }

    private static class SwipeToReadListener implements SwipeableRecyclerViewTouchListener.SwipeListener {
        final NotificationMessagePageFragment fragment;

        SwipeToReadListener(NotificationMessagePageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean canDismiss(int position) {
            // Every row can be swiped away.
            return true;
        }

        @Override
        public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
        }

        @Override
        public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
            // Removing by index assumes the positions come in descending order, so each removal
            // leaves the lower positions still to be removed unchanged.
            for (int position : reverseSortedPositions) {
                // The read mark is sent with a null callback, so its result is not handled and the
                // item is removed locally whatever the server returns.
                DataClient.markThreadRead(this.fragment.posts.remove(position).getPost().getId(), null);
                this.fragment.adapter.notifyItemRemoved(position);
            }
            // Logs one analytics event per swipe gesture, however many rows it removed.
            MobclickAgent.onEvent(DoraemonApplication.getContext(), "ignore_push");
            this.fragment.updateEmptyState(this.fragment.posts.isEmpty());
        }
    }

    private static class NotificationPageCallback implements DataCallback<NotificationMessage> {
        final NotificationMessagePageFragment fragment;
        final boolean refresh;

        NotificationPageCallback(NotificationMessagePageFragment fragment, boolean refresh) {
            this.fragment = fragment;
            this.refresh = refresh;
        }

        @Override
        public void onSuccess(NotificationMessage content) {
            this.fragment.pullToRefreshRecyclerView.onRefreshComplete();
            this.fragment.nullBgRefreshScrollview.onRefreshComplete();
            if (content.getSummary() != null) {
                // Posted sticky so subscribers that register later still receive the latest
                // summary.
                EventBus.getDefault().postSticky(new MessageSummaryEvent(content.getSummary()));
            }
            if (this.refresh) {
                this.fragment.posts.clear();
            }
            // Counted before filtering, so posts dropped for having no screen still count toward
            // the page size: 20 received with 5 dropped keeps 15 but still allows another page.
            int pageSize = content.getMessages() != null ? content.getMessages().size() : 0;
            if (content.getMessages() != null) {
                List<NotificationMessagePost> posts = content.getMessages();
                Iterator<NotificationMessagePost> iterator = posts.iterator();
                // keep only the posts that open a screen
                while (iterator.hasNext()) {
                    NotificationMessagePost post = iterator.next();
                    Intent intent = this.fragment.buildIntent(post, this.fragment.getActivity());
                    if (intent != null) {
                        this.fragment.postIntents.put(post, intent);
                    } else {
                        // Removes the post from the returned page list, so only posts with a
                        // stored Intent reach the fragment's list.
                        iterator.remove();
                    }
                }
                this.fragment.posts.addAll(posts);
            }
            this.fragment.updateEmptyState(this.fragment.posts.isEmpty());
            // A page of fewer than 20 messages tells the adapter there is nothing more to load.
            boolean hasMoreData = pageSize >= 20;
            this.fragment.adapter.update(this.fragment.posts, this.fragment.postIntents, hasMoreData);
            this.fragment.adapter.notifyDataSetChanged();
            // The loading flag is cleared only after the adapter has the new data, so refresh and
            // loadData stay blocked until then.
            this.fragment.loading = false;
        }

        @Override
        public void onFailure(FailResponse failResponse) {
            this.fragment.pullToRefreshRecyclerView.onRefreshComplete();
            this.fragment.nullBgRefreshScrollview.onRefreshComplete();
            this.fragment.updateEmptyState(this.fragment.posts.isEmpty());
            // A failure reports no more data, so the adapter stops offering another page while
            // keeping the posts already shown.
            this.fragment.adapter.update(this.fragment.posts, this.fragment.postIntents, false);
            this.fragment.adapter.notifyDataSetChanged();
            this.fragment.loading = false;
        }
    }
}
