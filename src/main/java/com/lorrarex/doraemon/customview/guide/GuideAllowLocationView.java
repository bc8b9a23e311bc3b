/*
 * Location guide overlay that loops a jump animation on the logo from the time it opens until the
 * allow button is pressed. The loop restarts itself from onAnimationEnd as long as jumpAnimator is
 * set, so stopping it means clearing the field before cancelling. Closing cancels the loop and
 * notifies the close listener.
 */
package com.lorrarex.doraemon.customview.guide;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.FontsUtils;

/**
 * 允许定位的引导层
 */
public class GuideAllowLocationView extends BaseGuideView {

    TextView guideNote;
    TextView allowButton;
    ImageView guideLogo;

    /**
     * Non-null exactly while the jump loop is active. It has no initializer, so it starts as the
     * default null.
     */
    Animator jumpAnimator;

    public GuideAllowLocationView(Context context) {
        super(context);
    }

    public GuideAllowLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideAllowLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.allow_location_guide, this, true);
        ButterKnife.inject(this, layout);

        guideNote.setTypeface(FontsUtils.getRobotoSlabFont());
        allowButton.setTypeface(FontsUtils.getRobotoSlabBoldFont());

        allowButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCloseAnimation();
                    }
                }
        );
    }

    @Override
    public void startOpenAnimation() {
        // Cancels any loop left from an earlier open, so two animators never run on the logo at
        // once.
        stopJumpAnimation();

        jumpAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.allow_location_jump_animator);
        jumpAnimator.setTarget(guideLogo);
        jumpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling also triggers onAnimationEnd. The field is already null by then, so a
                // stopped loop does not restart.
                if (jumpAnimator != null) {
                    jumpAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        jumpAnimator.start();
    }

    @Override
    public void startCloseAnimation() {
        // Acts only while the loop runs, so a second close, or a close before opening, does
        // nothing and onClose fires once per open.
        if (jumpAnimator != null) {
            Animator animator = jumpAnimator;
            jumpAnimator = null;
            animator.cancel();

            if (getOnCloseListener() != null) {
                getOnCloseListener().onClose();
            }
        }
    }

    private void stopJumpAnimation() {
        if (jumpAnimator != null) {
            Animator animator = jumpAnimator;
            jumpAnimator = null;
            animator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes touches without closing, so only the allow button closes this overlay.
        return true;
    }
}
