package com.lorrarex.doraemon.fragment.message;

import android.support.v7.widget.RecyclerView;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.listener.SwipeableRecyclerViewTouchListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Swipe handler: every item may be dismissed, but only a right swipe changes anything.
 */
class NotificationMessagePageFragment$1 implements SwipeableRecyclerViewTouchListener.SwipeListener {
    final NotificationMessagePageFragment fragment;

    NotificationMessagePageFragment$1(NotificationMessagePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean canDismiss(int position) {
        return true;
    }

    @Override
    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
    }

    @Override
    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
        // Positions arrive in reverse sorted order, so removing the highest first keeps the lower
        // indexes valid. Each removed post is marked read.
        for (int position : reverseSortedPositions) {
            DataClient.markThreadRead(this.fragment.posts.remove(position).getPost().getId(), null);
            this.fragment.adapter.notifyItemRemoved(position);
        }
        // One "ignore_push" event per swipe, however many posts it removed.
        MobclickAgent.onEvent(DoraemonApplication.getContext(), "ignore_push");
        this.fragment.updateEmptyState(this.fragment.posts.isEmpty());
    }
}
