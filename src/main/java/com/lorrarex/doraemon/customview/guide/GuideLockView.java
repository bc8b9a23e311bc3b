/*
 * Lock guide overlay that inflates its layout, binds its views and sets fonts on the lock name and
 * note. It then lets the base class wire the icon's close click.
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
 * 锁定引导层
 */
public class GuideLockView extends BaseFunctionGuideView {
    TextView lockNote;
    TextView lockName;

    public GuideLockView(Context context) {
        super(context);
    }

    public GuideLockView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Both waits are static in BaseFunctionGuideView, so zeroing them here makes every
        // function guide that animates afterwards start at once, not only this one. This runs in
        // the constructor, before the first layout starts the open animation.
        setCloseAnimWaitDuration(0);
        setOpenAnimWaitDuration(0);
        LayoutInflater mInflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.lock_guide_view, this, true);
        ButterKnife.inject(this, layout);

        lockName.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        lockNote.setTypeface(FontsUtils.getRobotoSlabFont());
        super.initViews(context, attrs, defStyleAttr);
    }
}
