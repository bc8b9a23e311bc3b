/*
 * Drives a RecyclerView of notification posts followed by a single footer row. Item rows (type 1)
 * each bind one post; the footer (type 0) sits at index messages.size() and shows a progress bar
 * while loading is true, or an empty spacer otherwise. Tapping a row slides it right, collapses
 * its height, marks the post as not new, posts a DeleteNotificationMessageEvent with its index and
 * starts the intent mapped to that post. update only swaps the list, the map and the flag; it
 * calls no notify method itself.
 */
package com.lorrarex.doraemon.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.NotificationMessagePost;
import com.lorrarex.doraemon.customview.NotificationMessageItemView;
import com.lorrarex.doraemon.event.DeleteNotificationMessageEvent;
import com.lorrarex.doraemon.viewholder.NotificationMessageViewHolder;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class NotificationMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These sizes are read when the class is initialised, through the application instance, so
     * that instance must exist before this class is first used.
     */
    private static final int itemHeight = DoraemonApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.notification_item_height);
    private static final int lastItemHeight = DoraemonApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.list_last_item_height);
    private static final int lastItemSpacing = DoraemonApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.list_last_item_spit);

    List<NotificationMessagePost> messages;
    Map<NotificationMessagePost, Intent> postIntents;
    Context context;
    /**
     * Starts true, so the footer shows the progress bar until update passes false.
     */
    private boolean loading = true;

    public NotificationMessageAdapter(List<NotificationMessagePost> messages, Map<NotificationMessagePost, Intent> postIntents, Context context) {
        this.messages = messages;
        this.postIntents = postIntents;
        this.context = context;
    }

    /**
     * Stores the caller's references as given, so later changes to that list or map are seen by
     * the adapter directly.
     */
    public void update(List<NotificationMessagePost> messages, Map<NotificationMessagePost, Intent> postIntents, boolean loading) {
        this.messages = messages;
        this.postIntents = postIntents;
        this.loading = loading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0:
                return new FooterViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_footer_view, parent, false));
            case 1:
                final NotificationMessageViewHolder holder = new NotificationMessageViewHolder(new NotificationMessageItemView(parent.getContext()));
                // The fixed row height set here is what animateRemove later reads as
                // originalHeight and restores after the collapse.
                holder.messageItemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                holder.messageItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The position is read at tap time; a holder with no current adapter
                        // position ignores the tap.
                        final int tapped = holder.getAdapterPosition();
                        if (tapped == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The post itself is captured, not its index, because the list can change
                        // while the animations run; its index is looked up again when they end.
                        final NotificationMessagePost tappedPost = messages.get(tapped);
                        view.animate().translationX(view.getWidth()).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override public void onAnimationEnd(Animator animation) {
                                // A second 150 ms animation towards the same offset runs before
                                // the post is looked up again.
                                view.animate().translationX(view.getWidth()).setDuration(150).setListener(new AnimatorListenerAdapter() {
                                    @Override public void onAnimationEnd(Animator animation) {
                                        int position = messages.indexOf(tappedPost);
                                        // If the post has left the list meanwhile, the row is slid
                                        // back and its intent started, with no collapse and no
                                        // delete event.
                                        if (position == -1) {
                                            view.setTranslationX(0);
                                            context.startActivity(postIntents.get(tappedPost));
                                            return;
                                        }
                                        animateRemove(holder.messageItemView, position);
                                    }
                                });
                            }
                        });
                    }
                });

                return holder;
            default:
                return null;
        }
    }

    /**
     * Collapses the row from its current height to 0 over 150 ms by rewriting its layout params on
     * each frame.
     */
    private void animateRemove(final NotificationMessageItemView view, final int position) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalHeight = lp.height;
        // The post and its intent are taken before the collapse starts, so the end handler does
        // not depend on the position still being valid.
        final NotificationMessagePost messagePost = messages.get(position);
        final Intent intent = postIntents.get(messagePost);
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // Uses the post and intent taken when the collapse began. The post is marked read,
                // a delete event carries its current index, and the intent mapped to it is started.
                messagePost.setNewMessage(false);
                // The index is looked up again because the list may have changed during the
                // collapse; if the post is gone, no event is posted but the intent is still
                // started.
                int current = messages.indexOf(messagePost);
                if (current != -1) {
                    EventBus.getDefault().post(new DeleteNotificationMessageEvent(current));
                }
                context.startActivity(intent);
                // restore the item view so it can be reused
                new Handler().post(new Runnable() {
                    // A Handler made here posts to the looper of the thread running the end
                    // callback, so the reset runs after that callback returns.
                    @Override public void run() {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.height = originalHeight;
                        view.setLayoutParams(lp);
                        view.setTranslationX(0);
                    }
                });
            }
        });
        animator.start();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            // The footer is rebuilt on every bind: its children are removed first so repeated
            // binds do not stack progress bars.
            case 0:
                ((RelativeLayout) ((FooterViewHolder) holder).itemView).removeAllViews();
                RelativeLayout relativeLayout = (RelativeLayout) ((FooterViewHolder) holder).itemView;
                // While loading, the footer is lastItemHeight tall and holds the progress bar;
                // otherwise it is only a lastItemSpacing spacer.
                if (loading) {
                    relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lastItemHeight));
                    LayoutInflater.from(context).inflate(R.layout.list_loading_progress_bar, relativeLayout);
                } else {
                    relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lastItemSpacing));
                }
                break;
            case 1:
                typedViewHolder(holder,position);
                break;
            default:
                break;
        }
    }

    private void typedViewHolder(RecyclerView.ViewHolder holder, int position) {

        NotificationMessagePost messagePost = messages.get(position);

        NotificationMessageViewHolder viewHolder = (NotificationMessageViewHolder) holder;
        viewHolder.messageItemView.setNotificationMessage(messagePost);

    }

    @Override
    public int getItemCount() {
        // Both branches give messages.size() + 1, so the footer is always counted; 3 posts give 4
        // rows with the footer at index 3, and an empty list gives the footer alone.
        if (messages.isEmpty()) {
            return 1;
        } else {
            return messages.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index just past the last post is the footer; every smaller index is a post row.
        if (position == messages.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Wraps the inflated footer layout, which onBindViewHolder casts to RelativeLayout.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reports the flag last set by the constructor default or by update.
     */
    public boolean isLoading() {
        return loading;
    }
}
