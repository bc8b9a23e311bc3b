/*
 * Holds a list row whose view is the notification item view, keeping a typed reference to the same
 * object the base class stores as itemView.
 */
package com.lorrarex.doraemon.viewholder;

import android.support.v7.widget.RecyclerView;

import com.lorrarex.doraemon.customview.NotificationMessageItemView;

public class NotificationMessageViewHolder extends RecyclerView.ViewHolder {
    public NotificationMessageItemView messageItemView;

    public NotificationMessageViewHolder(NotificationMessageItemView messageItemView) {
        super(messageItemView);
        this.messageItemView = messageItemView;
    }
}
