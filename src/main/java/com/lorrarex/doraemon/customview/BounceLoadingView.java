/*
 * Loading indicator that inflates loading_layout into itself and keeps references to its two
 * circle views. Each constructor runs initView, which also fixes the width to the loading_width
 * dimension with wrap-content height. Every time the view is attached to a window,
 * onAttachedToWindow starts the left and right animations on the circles.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.R;

/**
 * A simple view with bounce loading animation.
 *
 */
public class BounceLoadingView extends RelativeLayout {

    private View leftCircle, rightCircle;

    public BounceLoadingView(Context context) {
        super(context);
        initView();
    }

    public BounceLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BounceLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        int width = getResources().getDimensionPixelOffset(R.dimen.loading_width);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // With attachToRoot true the returned view is this layout itself, so the circles are found
        // among its new children.
        View loadingView = layoutInflater.inflate(R.layout.loading_layout, this, true);
        leftCircle = loadingView.findViewById(R.id.left_circle);
        rightCircle = loadingView.findViewById(R.id.right_circle);
        // These params apply only until a parent adds this view with params of its own, which then
        // replace them.
        setLayoutParams(layoutParams);
    }

    /**
     * Each call loads fresh Animation objects, so calling it again restarts both circles from the
     * beginning.
     */
    public void startAnimations() {
        Animation leftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_left_anim);
        Animation rightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_right_anim);
        leftCircle.startAnimation(leftAnimation);
        rightCircle.startAnimation(rightAnimation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting the animations on attach means they restart whenever the view is re-attached,
        // not just when it is first created.
        startAnimations();
    }
}
