/*
 * Holds a subject row for a RecyclerView, casting the item view once to SubjectItemView; any other
 * view type throws ClassCastException.
 */
package com.lorrarex.doraemon.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrarex.doraemon.customview.SubjectItemView;

/**
 * View holder class for subject recycler view.
 */
public class SubjectViewHolder extends RecyclerView.ViewHolder {

    public SubjectItemView subjectView;

    public SubjectViewHolder(View v) {
        super(v);
        subjectView = (SubjectItemView) v;
    }
}
