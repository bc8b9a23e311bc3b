/*
 * Animates a button made of two icons over two backgrounds between three states. Every constructor
 * inflates float_local_button into the view and then injects the four child views. setState
 * compares the current state with the requested one, starts 400 ms animators on those children for
 * that pair, and records the new state. The static helpers build a fresh animator on each call, so
 * nothing is kept between calls.
 */
package com.lorrarex.doraemon.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class FloatLocalButton extends RelativeLayout {

    /**
     * After setState's animations, PIN shows the local icon and the other two states show the
     * leave icon. COLLAPSE_LOCAL and PIN leave the local background opaque, while EXPAND_LOCAL
     * leaves the leave background opaque.
     */
    public enum State { COLLAPSE_LOCAL, EXPAND_LOCAL, PIN }

    private State state = State.PIN;
    // Bound by FloatLocalButton$$ViewInjector
    View floatButtonLocalIconView;
    View floatButtonLeaveIconView;
    View floatButtonLocalBackgroundView;
    View floatButtonLeaveBackgroundView;

    public FloatLocalButton(Context context) {
        super(context);
        // The inflated children are attached to this view, and inject must come after this because
        // it finds them by id among those children.
        LayoutInflater.from(getContext()).inflate(R.layout.float_local_button, this, true);
        ButterKnife.inject(this);
    }

    public FloatLocalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.float_local_button, this, true);
        ButterKnife.inject(this);
    }

    public FloatLocalButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.float_local_button, this, true);
        ButterKnife.inject(this);
    }

    /**
     * Asking for the current state does nothing, so repeated calls restart no animation. The new
     * state is stored at once rather than when the animators end. Each animator starts from fixed
     * values rather than from the view's current alpha or angle.
     */
    public void setState(State state) {
        if (this.state != state) {
            switch (this.state) {
                case COLLAPSE_LOCAL:
                    switch (state) {
                        case EXPAND_LOCAL:
                            animateAlpha(floatButtonLocalBackgroundView, 1f, 0f);
                            animateAlpha(floatButtonLeaveBackgroundView, 0f, 1f);
                            // The leave icon stays fully visible and only turns once, from 0 to
                            // 360 degrees, to mark the switch between the two leave states.
                            animateRotationAndAlpha(floatButtonLeaveIconView, 0f, 360f, 1f, 1f);
                            break;
                        case PIN:
                            // Backgrounds are left alone here because COLLAPSE_LOCAL and PIN end
                            // with the same background alphas.
                            unspinFadeIn(floatButtonLocalIconView);
                            unspinFadeOut(floatButtonLeaveIconView);
                            break;
                    }
                    break;
                case EXPAND_LOCAL:
                    switch (state) {
                        case COLLAPSE_LOCAL:
                            animateAlpha(floatButtonLocalBackgroundView, 0f, 1f);
                            animateAlpha(floatButtonLeaveBackgroundView, 1f, 0f);
                            animateRotationAndAlpha(floatButtonLeaveIconView, 0f, 360f, 1f, 1f);
                            break;
                        case PIN:
                            unspinFadeIn(floatButtonLocalIconView);
                            unspinFadeOut(floatButtonLeaveIconView);
                            animateAlpha(floatButtonLocalBackgroundView, 0f, 1f);
                            animateAlpha(floatButtonLeaveBackgroundView, 1f, 0f);
                            break;
                    }
                    break;
                case PIN:
                    switch (state) {
                        case COLLAPSE_LOCAL:
                            spinFadeOut(floatButtonLocalIconView);
                            spinFadeIn(floatButtonLeaveIconView);
                            break;
                        case EXPAND_LOCAL:
                            spinFadeOut(floatButtonLocalIconView);
                            spinFadeIn(floatButtonLeaveIconView);
                            animateAlpha(floatButtonLocalBackgroundView, 1f, 0f);
                            animateAlpha(floatButtonLeaveBackgroundView, 0f, 1f);
                            break;
                    }
                    break;
            }
            this.state = state;
        }
    }

    /**
     * The four helpers differ only in direction: spin turns from 0 to 360 degrees and unspin from
     * 360 to 0, while fading in or out runs alpha from 0 to 1 or from 1 to 0.
     */
    private static void spinFadeIn(View view) {
        animateRotationAndAlpha(view, 0f, 360f, 0f, 1f);
    }

    private static void spinFadeOut(View view) {
        animateRotationAndAlpha(view, 0f, 360f, 1f, 0f);
    }

    private static void unspinFadeIn(View view) {
        animateRotationAndAlpha(view, 360f, 0f, 0f, 1f);
    }

    private static void unspinFadeOut(View view) {
        animateRotationAndAlpha(view, 360f, 0f, 1f, 0f);
    }

    /**
     * Plays rotation and alpha together over 400 ms on an accelerate-decelerate curve. A full turn
     * ends at the angle it started from, so only the motion shows.
     */
    private static void animateRotationAndAlpha(View view, float startRotation, float endRotation,
                                                float startAlpha, float endAlpha) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "rotation", startRotation, endRotation),
                ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha)
        );
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    private static void animateAlpha(View view, float startAlpha, float endAlpha) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);
        anim.setDuration(400);
        anim.start();
    }

}
