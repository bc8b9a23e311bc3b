/*
 * Custom button that inflates the blink_button_view layout into itself and keeps references to its
 * top and bottom images; the animator list starts empty.
 */
package com.lorrarex.doraemon.customview;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.R;

import java.util.LinkedList;
import java.util.List;

public class ZoomInButton  extends RelativeLayout {

    private ImageView topImage;
    private ImageView bottomImage;
    private LayoutInflater inflater;
    private List<Animator> animators = new LinkedList<>();

    public ZoomInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomInButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate attaches the layout to this view and returns this view
        // as the root, so the cast holds.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.blink_button_view, this, true);
        topImage = (ImageView) layout.findViewById(R.id.top);
        bottomImage = (ImageView) layout.findViewById(R.id.bottom);
    }
}
