/*
 * Pink square guide view. initViews inflates the pink square guide layout into this view and binds
 * its four text views with Butter Knife. It sets bold Roboto Slab on the two names and regular
 * Roboto Slab on the two notes, and only then runs the base initViews.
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
 * Pink square guide: shown on a square that is not the current one.
 */
public class GuidePinkSquareView extends BaseFunctionGuideView {
    TextView downMapNote;
    TextView downMapName;
    TextView pinkSquareName;
    TextView pinkSquareNote;

    public GuidePinkSquareView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pink_square_guide_view, this, true);
        // Must come before the typeface calls below, which use the bound fields. The injector also
        // binds the base class's views here.
        ButterKnife.inject(this, layout);

        downMapName.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        pinkSquareName.setTypeface(FontsUtils.getRobotoSlabBoldFont());

        downMapNote.setTypeface(FontsUtils.getRobotoSlabFont());
        pinkSquareNote.setTypeface(FontsUtils.getRobotoSlabFont());
        // Last, because the base class needs guideIconButton bound.
        super.initViews(context, attrs, defStyleAttr);
    }
}
