/*
 * Shows a looping GIF as the background of an inflated image view, and can swap to a static
 * drawable and back. The decoded GifDrawable is kept between swaps. It is recycled when the view
 * is detached and decoded again when the view is attached. If it was showing before detach, it is
 * set as the background again.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class LogoGifLoadingView extends RelativeLayout {
    /**
     * Stays null if decoding threw in the constructor; showAnimatedLoading then sets a null
     * background.
     */
    private GifDrawable gifDrawable;
    GifImageView gifView;

    public LogoGifLoadingView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.gif_loading_view, this, true);
        // Must run before gifView is used below.
        ButterKnife.inject(this);

        try {
            gifView.setFreezesAnimation(false);
            gifDrawable = new GifDrawable(getResources(),R.drawable.gif_loading);
            gifView.setBackgroundDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public LogoGifLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.gif_loading_view, this, true);
        ButterKnife.inject(this);

        try {
            gifView.setFreezesAnimation(false);
            gifDrawable = new GifDrawable(getResources(),R.drawable.gif_loading);
            gifView.setBackgroundDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public LogoGifLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.gif_loading_view, this, true);
        ButterKnife.inject(this);

        try {
            gifView.setFreezesAnimation(false);
            gifDrawable = new GifDrawable(getResources(),R.drawable.gif_loading);
            gifView.setBackgroundDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void showStaticLoading(){
        // gifDrawable is left alive, so showAnimatedLoading can switch back without decoding
        // again.
        gifView.setBackgroundResource(R.drawable.loading_static);
    }
    public void showAnimatedLoading(){
        gifView.setBackgroundDrawable(gifDrawable);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreate the GIF if it was recycled on a previous detach.
        if(gifDrawable != null && gifDrawable.isRecycled()){
            // Checked before replacing the drawable, because the new object would never equal the
            // old background.
            boolean shown = gifView.getBackground() == gifDrawable;
            try {
                gifDrawable = new GifDrawable(getResources(),R.drawable.gif_loading);
                if(shown){
                    gifView.setBackgroundDrawable(gifDrawable);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(gifDrawable != null){
            // Recycling frees the decoded frames, and a recycled drawable cannot draw, which is
            // why attach decodes a new one.
            gifDrawable.recycle();
        }
    }
}
