/*
 * Inflates location_layout into itself and pulses its large circle with the location_scale
 * animation. The pulse starts each time the view is attached to a window, not in the constructor,
 * so it runs again whenever the view is re-attached.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.R;

public class LocationBubbleView extends RelativeLayout {

    private ImageView largeCircle;

    public LocationBubbleView(Context context) {
        super(context);
        bindViews();
    }

    public LocationBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public LocationBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindViews();
    }

    private void bindViews() {
        // attachToRoot is true, so the returned view is this layout itself and the lookup searches
        // its newly added children.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.location_layout, this, true);
        largeCircle = (ImageView)layout.findViewById(R.id.large_circle);
    }

    private void startPulseAnimation() {
        Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.location_scale);
        largeCircle.startAnimation(scaleAnimation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPulseAnimation();
    }

}
