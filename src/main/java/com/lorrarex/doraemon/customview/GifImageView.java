/*
 * The constructor loads the GIF-aware attributes through super and then applies the freeze flag to
 * both drawables. After that, every drawable arriving through setImageDrawable or
 * setBackgroundDrawable, and every change of the flag, passes through applyFreeze, which starts or
 * stops the drawable if it is Animatable.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose android:src and android:background may be GIFs: they load as playing
 * GifDrawables (see GifViewUtils). With freezesAnimation (the layout's GifView attribute or
 * setFreezesAnimation) its GIFs stand still on their current frame.
 */
public class GifImageView extends ImageView {

    private boolean freezesAnimation;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GifViewUtils.InitResult result = GifViewUtils.readInitResult(this, attrs, 0, 0);
        freezesAnimation = result.gifFlag;
        // Only positive ids are loaded; otherwise whatever ImageView's constructor set stays.
        if (result.srcResId > 0) {
            super.setImageResource(result.srcResId);
        }
        if (result.backgroundResId > 0) {
            super.setBackgroundResource(result.backgroundResId);
        }
        // ImageView's constructor may already have passed drawables through the overrides while
        // freezesAnimation was still false, so both are checked again now that the flag is known.
        applyFreeze(getDrawable());
        applyFreeze(getBackground());
    }

    public void setFreezesAnimation(boolean freezesAnimation) {
        this.freezesAnimation = freezesAnimation;
        applyFreeze(getDrawable());
        applyFreeze(getBackground());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyFreeze(drawable);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        applyFreeze(background);
    }

    /**
     * Non-Animatable drawables and null are ignored. Clearing the flag restarts playback, because
     * start is called whenever freezesAnimation is false.
     */
    private void applyFreeze(Drawable drawable) {
        if (drawable instanceof Animatable) {
            if (freezesAnimation) {
                ((Animatable) drawable).stop();
            } else {
                ((Animatable) drawable).start();
            }
        }
    }
}
