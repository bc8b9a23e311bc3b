/*
 * Abstract overlay that animates a background and a content panel in on the first layout and out
 * again when the guide icon is tapped. Each animation is posted to the main looper after a shared
 * delay. It then fades the background over 500 ms while the content slides between its resting
 * place and an offset taken from the icon's position. The state field blocks a new animation while
 * one is pending or running. Subclasses inflate their layout and inject views before calling
 * super.initViews.
 */
package com.lorrarex.doraemon.customview.guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.GuideIconButton;
import com.lorrarex.doraemon.util.SystemUtils;

/**
 * 功能引导层抽象类
 */
public abstract class BaseFunctionGuideView extends BaseGuideView {
    // 静态字段：子类在父类构造期间（字段初始化之前）设置，不会被初始化值覆盖
    private static long openAnimWaitDuration = 1000;
    /**
     * Like the open delay, this is shared by every instance of every subclass, so a value set
     * through one view's setter applies to all views that animate after it.
     */
    private static long closeAnimWaitDuration = 500;
    /**
     * These three fields have no initializers, so the values ButterKnife assigns during the
     * superclass constructor survive when this class's field initializers run afterwards.
     */
    View backgroundView;
    View contentView;
    GuideIconButton guideIconButton;

    public enum  State {
        START,  //动画进行中
        END //动画已结束
    }

    /**
     * START covers both the posted delay and the slide. Any open or close request arriving in that
     * window is dropped, not queued. The field returns to END in the slide's onAnimationEnd.
     */
    State state = State.END;

    protected BaseFunctionGuideView(Context context) {
        super(context);
    }

    protected BaseFunctionGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected BaseFunctionGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置 alpha 透明度变换动画
     */
    static void fadeAlpha(View view, float alphaFrom, float alphaTo, long duration) {
        // The "alpha" property is animated through the view's setAlpha. No animator is returned,
        // so callers time their follow-up work from the slide, which has the same duration.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", alphaFrom, alphaTo);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    /**
     * 设置 translationY 渐变位移动画
     */
    static AnimatorSet slideTranslationY(View view, float from, float to, long duration, Interpolator
            interpolator) {
        // The set is returned unstarted so the caller can attach a listener before calling start.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(interpolator);
        animatorSet.play(objectAnimator);
        return animatorSet;
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // guideIconButton must already be bound when this runs, so subclasses call super.initViews
        // only after ButterKnife.inject.
        guideIconButton.setOnClickListener(
              new OnClickListener() {
                  @Override
                  public void onClick(final View v) {
                      startCloseAnimation();
                  }
              }
        );
    }

    @Override
    public void startOpenAnimation() {
        if (state == State.END) {
            state = State.START;
            // Posting to the main looper runs the animators on the UI thread once
            // openAnimWaitDuration milliseconds have passed.
            new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        fadeAlpha(backgroundView, 0f, 1f, 500);
                        // The content starts below its resting place by the screen height minus
                        // the icon's truncated Y minus the add_mr and add_size dimensions, then
                        // slides up to 0. For example, 1920 - 1700 - 48 - 112 gives a 60 px start
                        // offset.
                        AnimatorSet contentAnimatorSet = slideTranslationY(contentView, SystemUtils.getScreenHeight() - (int)
                              guideIconButton.getY() - getResources().getDimensionPixelSize(R
                              .dimen.add_mr) - getResources().getDimensionPixelSize(R.dimen
                              .add_size), 0f, 500, new AccelerateInterpolator());
                        contentAnimatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Visibility is set only when the slide begins, after the delay;
                                // the close path sets it back to GONE.
                                contentView.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                state = State.END;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        contentAnimatorSet.start();
                        guideIconButton.playOpenAnimation();
                    }
                }, openAnimWaitDuration
            );
        }
    }

    @Override
    public void startCloseAnimation() {
        if (state == State.END) {
            state = State.START;
            new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        fadeAlpha(backgroundView, 1f, 0f, 500);
                        // This is the reverse of the open slide: it runs from 0 down to the same
                        // offset, recomputed from the icon's current Y.
                        AnimatorSet contentAnimatorSet = slideTranslationY(contentView, 0f, SystemUtils.getScreenHeight() -
                              (int) guideIconButton.getY() - getResources().getDimensionPixelSize(R.dimen
                              .add_mr) - getResources().getDimensionPixelSize(R.dimen.add_size), 500, new
                              AccelerateInterpolator());
                        contentAnimatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The content is hidden and the listener told only after the slide
                                // finishes, so onClose never fires while the panel is still
                                // moving.
                                state = State.END;
                                contentView.setVisibility(GONE);
                                if (getOnCloseListener() != null) {
                                    getOnCloseListener().onClose();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        contentAnimatorSet.start();
                        guideIconButton.playCloseAnimation();
                    }
                }, closeAnimWaitDuration
            );
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch without closing, replacing the base class's close-on-touch. Only
        // the guide icon's click closes this overlay, and touches do not reach views beneath it.
        return true;
    }

    /**
     * 设置关闭动画延迟执行时长
     *
     * @param closeAnimWaitDuration 关闭动画延迟执行时长
     */
    public void setCloseAnimWaitDuration(long closeAnimWaitDuration) {
        // Writes the static field, so it changes the delay for all instances. The value is in
        // milliseconds, as postDelayed expects.
        this.closeAnimWaitDuration = closeAnimWaitDuration;
    }

    /**
     * 设置打开动画延迟执行时长
     *
     * @param openAnimWaitDuration 打开动画延迟执行时长
     */
    public void setOpenAnimWaitDuration(long openAnimWaitDuration) {
        // Like the close setter, this writes a static value in milliseconds that applies to every
        // instance's next open.
        this.openAnimWaitDuration = openAnimWaitDuration;
    }
}
