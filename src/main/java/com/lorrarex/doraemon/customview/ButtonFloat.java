package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrarex.doraemon.R;

/**
 * Round floating button with an icon in its middle and a ripple inside the circle. The circle's
 * colour comes from android:background, the icon from android:src or setIconDrawable.
 */
public class ButtonFloat extends RippleView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private ImageView iconView;

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        int iconRes = attrs.getAttributeResourceValue(ANDROID_XML, "src", -1);
        if (iconRes != -1) {
            iconView.setImageResource(iconRes);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(iconView, params);
        setAttributes(attrs);
        // A colour background from the layout has been taken over by the circle.
        setBackground(null);
    }

    @Override
    protected void setDefaultProperties() {
        minWidth = 56;
        minHeight = 56;
        backgroundColor = getResources().getColor(R.color.blue);
        rippleSize = 6;
    }

    public void setIconDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /** The colour fills the circle; the view's rectangle stays clear. */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        if (!hasCustomRippleColor) {
            rippleColor = makeRippleColor(80);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        circlePaint.setColor(backgroundColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        canvas.save();
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        drawRipple(canvas);
        canvas.restore();
    }
}
