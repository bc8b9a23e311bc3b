package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.view.View;

import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.event.TagEvent;

/**
 * A row of the topics list: the tag's card as in PostTagItemView, without its look and post
 * buttons, since tapping the row itself opens the tag.
 */
public class TagItemView extends PostTagItemView {

    public TagItemView(Context context) {
        super(context);
        peek.setVisibility(View.GONE);
        post.setVisibility(View.GONE);
    }

    public void setTagView(Tag tag) {
        setTag(tag);
    }

    /**
     * The list shows many tags at once, so only the row of the updated tag takes the new counts.
     */
    @Override
    public void onEventMainThread(TagEvent event) {
        if (tag != null && event.getTag().getId() == tag.getId()) {
            super.onEventMainThread(event);
        }
    }
}
