package com.lorrarex.doraemon.customview.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.lorrarex.doraemon.R;

/**
 * Map guide: fades in once laid out, fades out on the first touch and then reports the close.
 */
public class GuideMapView extends BaseGuideView {

    private boolean closing;

    public GuideMapView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.map_guide_view, this, true);
        setAlpha(0f);
    }

    @Override
    protected void startOpenAnimation() {
        ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(500).start();
    }

    @Override
    public void startCloseAnimation() {
        // Every touch event asks to close; only the first one runs.
        if (closing) {
            return;
        }
        closing = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0f).setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getOnCloseListener() != null) {
                    getOnCloseListener().onClose();
                }
            }
        });
        animator.start();
    }
}
