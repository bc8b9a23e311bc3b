/*
 * Holds a subject detail row for a RecyclerView, casting the item view once to
 * SubjectDetailItemView; any other view type throws ClassCastException.
 */
package com.lorrarex.doraemon.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrarex.doraemon.customview.SubjectDetailItemView;

/**
 * View holder class for subject detail item view.
 */
public class SubjectDetailViewHolder extends RecyclerView.ViewHolder {

    public SubjectDetailItemView detailView;

    public SubjectDetailViewHolder(View v) {
        super(v);
        detailView = (SubjectDetailItemView) v;
    }
}
