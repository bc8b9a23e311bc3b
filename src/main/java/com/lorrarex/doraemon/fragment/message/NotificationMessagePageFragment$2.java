package com.lorrarex.doraemon.fragment.message;

import android.content.Intent;

import com.lorrarex.doraemon.adapter.NotificationMessageAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.NotificationMessage;
import com.lorrarex.doraemon.api.model.response.NotificationMessagePost;
import com.lorrarex.doraemon.event.MessageSummaryEvent;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Callback for one notification page. Here refresh decides whether earlier posts are dropped.
 */
class NotificationMessagePageFragment$2 implements DataCallback<NotificationMessage> {
    final NotificationMessagePageFragment fragment;
    final boolean refresh;

    NotificationMessagePageFragment$2(NotificationMessagePageFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onSuccess(NotificationMessage content) {
        this.fragment.pullToRefreshRecyclerView.onRefreshComplete();
        this.fragment.nullBgRefreshScrollview.onRefreshComplete();
        if (content.getSummary() != null) {
            // Posted sticky so subscribers registered later still receive the latest summary.
            EventBus.getDefault().postSticky(new MessageSummaryEvent(content.getSummary()));
        }
        if (this.refresh) {
            // Cleared only on success, so a failed refresh keeps the old posts.
            this.fragment.posts.clear();
        }
        int pageSize = content.getMessages() != null ? content.getMessages().size() : 0;
        if (content.getMessages() != null) {
            List<NotificationMessagePost> posts = content.getMessages();
            Iterator<NotificationMessagePost> iterator = posts.iterator();
            // keep only the posts that open a screen
            while (iterator.hasNext()) {
                NotificationMessagePost post = iterator.next();
                // Posts whose uri opens no screen are removed from the response before it is
                // added, so every kept post has an intent.
                Intent intent = this.fragment.buildIntent(post, this.fragment.getActivity());
                if (intent != null) {
                    this.fragment.postIntents.put(post, intent);
                } else {
                    iterator.remove();
                }
            }
            this.fragment.posts.addAll(posts);
        }
        this.fragment.updateEmptyState(this.fragment.posts.isEmpty());
        NotificationMessageAdapter messageAdapter = this.fragment.adapter;
        List<NotificationMessagePost> allPosts = this.fragment.posts;
        Map<NotificationMessagePost, Intent> intents = this.fragment.postIntents;
        boolean hasMoreData = pageSize >= 20;
        messageAdapter.update(allPosts, intents, hasMoreData);
        this.fragment.adapter.notifyDataSetChanged();
        // Cleared only after the adapter has the new data, so refresh() ignores calls until then.
        this.fragment.loading = false;
    }

    @Override
    public void onFailure(FailResponse failResponse) {
        this.fragment.pullToRefreshRecyclerView.onRefreshComplete();
        this.fragment.nullBgRefreshScrollview.onRefreshComplete();
        this.fragment.updateEmptyState(this.fragment.posts.isEmpty());
        this.fragment.adapter.update(this.fragment.posts, this.fragment.postIntents, false);
        this.fragment.adapter.notifyDataSetChanged();
        this.fragment.loading = false;
    }
}
