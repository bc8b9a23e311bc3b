/*
 * Feed detail guide overlay that shows a swipe section and a detail map section separated by a
 * line, and hides one of them according to a guide type given after construction. The type starts
 * null, so the visibility pass inside initViews changes nothing. setDetailGuideType stores the
 * type and reruns that pass.
 */
package com.lorrarex.doraemon.customview.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.guide.FeedDetailGuideFragment;
import com.lorrarex.doraemon.util.FontsUtils;

/**
 * 图片记录引导层
 */
public class GuideFeedDetailView extends BaseFunctionGuideView {
    TextView swipeNote;
    TextView swipeName;
    TextView detailMapName;
    TextView detailMapNote;

    View guideSwipeLayout;
    View guideDetailMapLayout;
    View spitLine;
    /**
     * This field has no initializer, so it stays null through construction until
     * setDetailGuideType is called.
     */
    FeedDetailGuideFragment.DetailGuideType detailGuideType;

    public GuideFeedDetailView(Context context) {
        super(context);
    }

    public GuideFeedDetailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideFeedDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.image_feed_guide_view, this, true);
        ButterKnife.inject(this, layout);

        swipeName.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        detailMapName.setTypeface(FontsUtils.getRobotoSlabBoldFont());

        swipeNote.setTypeface(FontsUtils.getRobotoSlabFont());
        detailMapNote.setTypeface(FontsUtils.getRobotoSlabFont());
        refreshGuideVisibility();
        super.initViews(context, attrs, defStyleAttr);
    }

    public void setDetailGuideType(FeedDetailGuideFragment.DetailGuideType detailGuideType) {
        this.detailGuideType = detailGuideType;
        refreshGuideVisibility();
    }

    /**
     * IMAGE hides the detail map section and the line, TEXT hides the swipe section and the line,
     * and null leaves visibility unchanged. The method only ever hides views, so calling it again
     * with the other type leaves both sections gone.
     */
    private void refreshGuideVisibility() {
        if (detailGuideType != null) {
            switch (detailGuideType) {
                case IMAGE:
                    if (guideDetailMapLayout != null) {
                        guideDetailMapLayout.setVisibility(GONE);
                        spitLine.setVisibility(View.GONE);
                    }
                    break;
                case TEXT:
                    if (guideSwipeLayout != null) {
                        guideSwipeLayout.setVisibility(GONE);
                        spitLine.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
