/*
 * Stacks three children in one frame: the pinging HotView at the back, the spinner over it and a
 * centred label on top. setState is the only switch between them. The constructor calls it with
 * LOADING, so a new button shows the spinner and hides the label.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.FontsUtils;

/**
 * The map's "random hot square" button. It shows the request's state: a spinner while LOADING,
 * pinging circles and a label when a HOT square is ready, and a label for EMPTY and FAIL (a tap
 * then asks again).
 */
public class FloatHotViewButton extends FrameLayout {

    public enum State {
        LOADING, HOT, EMPTY, FAIL
    }

    private final HotView hotView;
    private final ProgressBarCircularIndeterminate progressView;
    private final TextView labelView;

    public FloatHotViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        hotView = new HotView(context, null);
        addView(hotView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = new ProgressBarCircularIndeterminate(context, null);
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        // The label uses the app's bold Georgia font rather than the theme's.
        labelView.setTypeface(FontsUtils.getGeorgiaBoldFont());
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setState(State.LOADING);
    }

    public void setState(State state) {
        // Spinner and label exclude each other: only LOADING shows the spinner and hides the
        // label.
        progressView.setVisibility(state == State.LOADING ? View.VISIBLE : View.GONE);
        labelView.setVisibility(state == State.LOADING ? View.GONE : View.VISIBLE);
        if (state == State.HOT) {
            hotView.start();
            labelView.setText(R.string.hot_square);
        } else {
            // Every state except HOT stops the pings, LOADING included.
            hotView.stop();
            // LOADING sets no text; the label keeps its previous text while hidden.
            if (state == State.EMPTY) {
                labelView.setText(R.string.hot_square_none);
            } else if (state == State.FAIL) {
                labelView.setText(R.string.hot_square_retry);
            }
        }
    }
}
