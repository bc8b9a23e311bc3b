/*
 * Current square guide overlay that inflates its layout into itself and binds its views. It sets
 * bold fonts on the names and regular fonts on the notes, then lets the base class wire the icon's
 * close click.
 */
package com.lorrarex.doraemon.customview.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.FontsUtils;

/**
 * 当前 Square 引导层
 */
public class GuideCurrentSquareView extends BaseFunctionGuideView {
    TextView downMapNote;
    TextView downMapName;
    TextView blueSquareName;
    TextView blueSquareNote;

    public GuideCurrentSquareView(Context context) {
        super(context);
    }

    public GuideCurrentSquareView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideCurrentSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater mInflater = LayoutInflater.from(context);

        // With attachToRoot true, inflate returns this view itself, which is why the cast to
        // RelativeLayout holds and ButterKnife can search from it.
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.current_square_guide_view, this, true);
        ButterKnife.inject(this, layout);

        downMapName.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        blueSquareName.setTypeface(FontsUtils.getRobotoSlabBoldFont());

        downMapNote.setTypeface(FontsUtils.getRobotoSlabFont());
        blueSquareNote.setTypeface(FontsUtils.getRobotoSlabFont());
        // Kept last because the base class sets the click listener on guideIconButton, which is
        // bound only by ButterKnife.inject above.
        super.initViews(context, attrs, defStyleAttr);
    }
}
