/*
 * Shows one tag as a list row. Each constructor inflates the row layout into this view, injects
 * the child fields, sets fonts, narrows the note to 82% of the screen width and wires two buttons.
 * setTag fills the title, counts, optional date range and background. While the view is attached
 * to a window it is registered on the default EventBus, so a TagEvent for the same tag id
 * refreshes the counts. The two click handlers read the tag field when clicked, so they send
 * whatever setTag or the last matching event stored, which is null before the first setTag.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.TagDetailActivity;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.event.CLickToPostWithTagEvent;
import com.lorrarex.doraemon.event.TagEvent;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.util.DateUtil;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class PostTagItemView extends RelativeLayout {

    /**
     * These fields are package-private so that PostTagItemView$$ViewInjector in the same package
     * can assign them during injection.
     */
    ImageView topicBg;
    TextView topicName;
    TextView topicNote;
    TextView topicTime;
    View peek;
    View post;

    TextView peekName;
    TextView postName;
    TextView postsNum;
    TextView postsNumSuffix;
    TextView squaresNum;
    TextView squaresNumSuffix;
    TextView charactersNum;
    TextView charactersNumSuffix;
    /**
     * The model currently on screen; null until setTag runs, then replaced by each matching
     * TagEvent.
     */
    Tag tag;

    public PostTagItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with attachToRoot true returns the root, which is this view, so ButterKnife
        // injects this object's fields from its own child tree.
        ButterKnife.inject(inflater.inflate(R.layout.post_list_topic_item, this, true));
        topicName.setTypeface(FontsUtils.getTitleTypeface());
        topicNote.setTypeface(FontsUtils.getTextTypeface());
        peekName.setTypeface(FontsUtils.getTextTypeface());
        postName.setTypeface(FontsUtils.getTextTypeface());
        postsNum.setTypeface(FontsUtils.getNumberTypeface());
        postsNumSuffix.setTypeface(FontsUtils.getTextTypeface());
        squaresNum.setTypeface(FontsUtils.getNumberTypeface());
        squaresNumSuffix.setTypeface(FontsUtils.getTextTypeface());
        charactersNum.setTypeface(FontsUtils.getNumberTypeface());
        topicTime.setTypeface(FontsUtils.getNumberTypeface());
        charactersNumSuffix.setTypeface(FontsUtils.getTextTypeface());
        // The cast is to RelativeLayout.LayoutParams, so it holds only while topicNote's parent in
        // the layout is a RelativeLayout.
        LayoutParams params = (LayoutParams) topicNote.getLayoutParams();
        // The int cast truncates: a 1080 px screen gives 885.6, so the width becomes 885.
        params.width = (int) (SystemUtils.getScreenWidth() * 0.82);
        topicNote.setLayoutParams(params);

        // Runs after injection because the listeners attach to peek and post, which are null until
        // then.
        bindClickListeners();
    }

    /**
     * Same setup as the one-argument constructor; this one is used when the view is inflated from
     * XML with attributes.
     */
    public PostTagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ButterKnife.inject(inflater.inflate(R.layout.post_list_topic_item, this, true));
        topicName.setTypeface(FontsUtils.getTitleTypeface());
        topicNote.setTypeface(FontsUtils.getTextTypeface());
        peekName.setTypeface(FontsUtils.getTextTypeface());
        postName.setTypeface(FontsUtils.getTextTypeface());
        postsNum.setTypeface(FontsUtils.getNumberTypeface());
        postsNumSuffix.setTypeface(FontsUtils.getTextTypeface());
        squaresNum.setTypeface(FontsUtils.getNumberTypeface());
        squaresNumSuffix.setTypeface(FontsUtils.getTextTypeface());
        charactersNum.setTypeface(FontsUtils.getNumberTypeface());
        topicTime.setTypeface(FontsUtils.getNumberTypeface());
        charactersNumSuffix.setTypeface(FontsUtils.getTextTypeface());
        LayoutParams params = (LayoutParams) topicNote.getLayoutParams();
        params.width = (int) (SystemUtils.getScreenWidth() * 0.82);
        topicNote.setLayoutParams(params);

        bindClickListeners();
    }

    /**
     * Same setup again, also passing a default style to the parent.
     */
    public PostTagItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ButterKnife.inject(inflater.inflate(R.layout.post_list_topic_item, this, true));
        topicName.setTypeface(FontsUtils.getTitleTypeface());
        topicNote.setTypeface(FontsUtils.getTextTypeface());
        peekName.setTypeface(FontsUtils.getTextTypeface());
        postName.setTypeface(FontsUtils.getTextTypeface());
        postsNum.setTypeface(FontsUtils.getNumberTypeface());
        postsNumSuffix.setTypeface(FontsUtils.getTextTypeface());
        squaresNum.setTypeface(FontsUtils.getNumberTypeface());
        squaresNumSuffix.setTypeface(FontsUtils.getTextTypeface());
        charactersNum.setTypeface(FontsUtils.getNumberTypeface());
        topicTime.setTypeface(FontsUtils.getNumberTypeface());
        charactersNumSuffix.setTypeface(FontsUtils.getTextTypeface());
        LayoutParams params = (LayoutParams) topicNote.getLayoutParams();
        params.width = (int) (SystemUtils.getScreenWidth() * 0.82);
        topicNote.setLayoutParams(params);

        bindClickListeners();
    }


    /**
     * This overloads View.setTag(Object) and does not override it, so only calls with a Tag-typed
     * argument reach this method. getSummary() must be non-null, because all three counts are read
     * from it.
     */
    public void setTag(Tag tag){
        this.tag = tag;
        topicName.setText(tag.getTitle());
        topicNote.setText(tag.getSubtitle());
        postsNum.setText(String.valueOf(tag.getSummary().getThreadCount()));
        squaresNum.setText(String.valueOf(tag.getSummary().getTileCount()));
        charactersNum.setText(String.valueOf(tag.getSummary().getCharacterCount()));
        // The date range shows only when both timestamps are positive; a start of 5000 with an end
        // of 0 hides the line.
        if (tag.getStartTimestamp() > 0 && tag.getEndTimestamp() > 0) {
            topicTime.setVisibility(View.VISIBLE);
            topicTime.setText(DateUtil.formatDate(tag.getStartTimestamp()) + " - " + DateUtil.formatDate(tag.getEndTimestamp()));
        } else {
            topicTime.setVisibility(View.GONE);
        }

        // With an image URL, the blurred image loads into topicBg with the default colour passed
        // alongside; without one, the view only gets that colour as its background.
        if(!TextUtils.isEmpty(tag.getImageUrl())) {
            DoraemonImageLoader.displayBlurred(topicBg, tag.getImageUrl(), R.color.tag_item_default_color);
        } else {
            topicBg.setBackgroundColor(getResources().getColor(R.color.tag_item_default_color));
        }
    }


    /**
     * Called once from each constructor, after injection.
     */
    private void bindClickListeners(){
        peek.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event, then opens the tag detail screen with the current
                // tag under the extra key "tag".
                MobclickAgent.onEvent(getContext(), "onlook_tag_count");
                Intent toTagDetail = new Intent(getContext(),TagDetailActivity.class);
                toTagDetail.putExtra("tag",tag);
                getContext().startActivity(toTagDetail);
            }
        });
        post.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "partake_tag");
                // Posts the tag on the default bus instead of acting here; whichever subscriber is
                // registered for this event type handles it.
                EventBus.getDefault().post(new CLickToPostWithTagEvent(tag));
            }
        });
    }

    /**
     * A TagEvent for the tag this row shows replaces it; events for other tags are ignored.
     * Only the three counts refresh; title, note, time and background keep the values from setTag.
     * EventBus delivers this method on the main thread because of its name.
     */
    public void onEventMainThread(TagEvent event){
        // tag is null until setTag runs, so events that arrive before it are dropped.
        if (tag == null || event.getTag().getId() != tag.getId()) {
            return;
        }
        // The event's tag replaces the stored one, so later clicks send the updated model.
        this.tag = event.getTag();
        postsNum.setText(String.valueOf(tag.getSummary().getThreadCount()));
        squaresNum.setText(String.valueOf(tag.getSummary().getTileCount()));
        charactersNum.setText(String.valueOf(tag.getSummary().getCharacterCount()));


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the two calls paired, so a
        // detached row receives no events. EventBus throws if the same subscriber is registered
        // twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
