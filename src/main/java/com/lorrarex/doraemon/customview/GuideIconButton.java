package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon a function guide shows in place of the add button: it turns by 45 degrees while the
 * guide opens and back while it closes, in step with the guide's 500 ms slide.
 */
public class GuideIconButton extends ImageView {

    public GuideIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playOpenAnimation() {
        animate().rotation(45f).setDuration(500).start();
    }

    public void playCloseAnimation() {
        animate().rotation(0f).setDuration(500).start();
    }
}
