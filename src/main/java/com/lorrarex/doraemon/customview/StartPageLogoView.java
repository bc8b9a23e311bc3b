/*
 * Plays a looping logo animation in which five images each fade in while sliding down, then fade
 * out while sliding back to their laid-out place. start and stop toggle the shared running flag.
 * The animators can only be built once onLayout has recorded a nonzero height, so a start before
 * layout is picked up by the next layout pass. startWithDelay posts each animator's first run on a
 * Handler and attaches an end listener that replays it while running stays true; stop clears both
 * the pending posts and the running animations.
 */
package com.lorrarex.doraemon.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;

public class StartPageLogoView extends RelativeLayout {

    /**
     * Resting offsets for each image, read once when the class loads through the application
     * singleton, which must therefore already exist by then.
     */
    private static final int rect1StartY = DoraemonApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.rect_1_start_y);
    private static final int rect2StartY = DoraemonApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.rect_2_start_y);
    private static final int rect3StartY = DoraemonApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.rect_3_start_y);
    private static final int rect4StartY = DoraemonApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.rect_4_start_y);
    private static final int rect5StartY = DoraemonApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.rect_5_start_y);

    ImageView rectView1;
    ImageView rectView2;
    ImageView rectView3;
    ImageView rectView4;
    ImageView rectView5;
    private Animator rect1Animator;
    private Animator rect2Animator;
    private Animator rect3Animator;
    private Animator rect4Animator;
    private Animator rect5Animator;
    /**
     * Laid-out height in pixels; it is zero until the first onLayout, and start builds nothing
     * while it is zero.
     */
    private int height;
    private final Handler handler = new Handler();

    boolean running;

    public StartPageLogoView(Context context) {
        super(context);
        initView(context);
    }

    public StartPageLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StartPageLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.start_page_logo, this, true);
        ButterKnife.inject(this);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        height = bottom - top;

        // A start called before layout set running but left rect1Animator null, so this retries
        // once a size is known. The null check keeps later layouts from rebuilding animators that
        // already exist.
        if (running) {
            if (rect1Animator == null) {
                start();
            }
        }
    }

    public void stop() {
        // This must be cleared before cancel: cancelling fires onAnimationEnd, and the end
        // listener would otherwise start the animator again.
        running = false;
        // Drops first starts still queued by startWithDelay, so none of them fires after stop.
        handler.removeCallbacksAndMessages(null);
        // All five animators are built together in start, so testing the first one covers them
        // all.
        if (rect1Animator != null) {
            rect1Animator.cancel();
            rect2Animator.cancel();
            rect3Animator.cancel();
            rect4Animator.cancel();
            rect5Animator.cancel();
        }
    }

    public void start() {

        running = true;

        // The animators already exist, so they are replayed with the same staggered delays, in
        // milliseconds, as the first run.
        if (rect1Animator != null) {
            startWithDelay(rect1Animator, 0);
            startWithDelay(rect2Animator, 200);
            startWithDelay(rect3Animator, 200);
            startWithDelay(rect4Animator, 0);
            startWithDelay(rect5Animator, 300);
        } else if (height > 0) {
            // Slides from three heights above the resting offset to one height above it. With
            // height 800 and rect1StartY 100, the start is -800 + 100 - 1600 = -2300 and the end
            // is -800 + 100 = -700.
            rect1Animator = createRectAnimation(rectView1, -height + rect1StartY - height * 2, -height + rect1StartY);

            rect2Animator = createRectAnimation(rectView2, -height + rect2StartY - height * 2, -height + rect2StartY);

            rect3Animator = createRectAnimation(rectView3, -height + rect3StartY - height * 2, -height + rect3StartY);

            rect4Animator = createRectAnimation(rectView4, -height + rect4StartY - height * 2, -height + rect4StartY);

            rect5Animator = createRectAnimation(rectView5, -height + rect5StartY - height * 2, -height + rect5StartY);

            startWithDelay(rect1Animator, 0);
            startWithDelay(rect2Animator, 200);
            startWithDelay(rect3Animator, 200);
            startWithDelay(rect4Animator, 0);
            startWithDelay(rect5Animator, 300);
        }


    }

    /**
     * Each call replaces the end listener with one that restarts the animator while running is true,
     * which is what makes the loop. The handler is bound to the Looper of the thread that built this
     * view, so that thread must have one.
     */
    private void startWithDelay(final Animator animator, long delay) {

        // start can be called again after stop, so without this each call would add another
        // listener and one end would start the animator several times.
        animator.removeAllListeners();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (running) {
                    animator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        }, delay);
    }


    /**
     * The four animators share one set with no ordering between them. Fade-in and slide run over
     * the first 1000 ms; the 1000 ms start delay makes fade-out and the slide back to translation
     * 0 fill the next 1000 ms, so one cycle lasts 2000 ms.
     */
    private Animator createRectAnimation(View rect, int startY, int endY) {

        ObjectAnimator alphaInAnimator = ObjectAnimator.ofFloat(rect, "alpha", 0, 1);
        alphaInAnimator.setDuration(1000);
        alphaInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator translationInYAnimator = ObjectAnimator.ofFloat(rect, "translationY", startY, endY);
        translationInYAnimator.setDuration(1000);
        translationInYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());


        ObjectAnimator alphaOutAnimator = ObjectAnimator.ofFloat(rect, "alpha", 1, 0);
        alphaOutAnimator.setDuration(1000);
        alphaOutAnimator.setStartDelay(1000);
        alphaOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // This ends at 0, so each cycle finishes with the image at its laid-out position and the
        // next cycle jumps back to startY.
        ObjectAnimator translationOutYAnimator = ObjectAnimator.ofFloat(rect, "translationY", endY, 0);
        translationOutYAnimator.setDuration(1000);
        translationOutYAnimator.setStartDelay(1000);
        translationOutYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaInAnimator, translationInYAnimator, alphaOutAnimator, translationOutYAnimator);

        return animatorSet;

    }


}
