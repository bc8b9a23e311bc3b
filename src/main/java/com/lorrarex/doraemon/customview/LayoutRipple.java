package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorrarex.doraemon.util.SystemUtils;

/**
 * Ripple that grows from the touch point at a fixed px-per-second speed, then may fire the click
 * listener once it has covered the view.
 */
public class LayoutRipple extends RippleView {

    private long rippleDuration;

    private long lastUpdateTime;
    /**
     * The X ripple origin.
     */
    private Float xRippleOrigin;
    /**
     * The Y ripple origin.
     */
    private Float yRippleOrigin;
    /**
     * The Ripple border radius.
     */
    float rippleBorderRadius = 0f;
    // Ripple growth speed in px per second, converted from 2000 dp
    private int speed = SystemUtils.dpToPx(2000f);

    /**
     * Instantiates a new Layout ripple.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
    }

    /**
     * Sets default properties.
     */
    @Override
    protected void setDefaultProperties() {
        this.minWidth = 20;
        this.minHeight = 20;
        this.backgroundColor = 0xFFFFFF;
        this.rippleSpeed = 70f;
    }

    @Override
    protected void setAttributes(AttributeSet attrs) {
        super.setAttributes(attrs);
        rippleBorderRadius = attrs.getAttributeFloatValue(APP_XML, "rippleBorderRadius", 0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Updating lastUpdateTime if it's a click, so that on the next onDraw()
            // iteration we'll have initialized time values
            if (rippleDuration == 0) {
                // Computed once, on the first ACTION_UP, from the larger side; later size changes
                // do not update it. Example: 1000 px at 4000 px/s gives 250 ms, with integer
                // division.
                int largestDimension = Math.max(getWidth(), getHeight());
                rippleDuration = (largestDimension * 1000) / speed;
            }
            lastUpdateTime = System.currentTimeMillis();
        }

        return returnValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An rippleX of -1 means no ripple is in progress.
        if (rippleX != -1) {
            // A fixed origin, when set, overrides the touch point on every frame. Null keeps the
            // touch point.
            rippleX = xRippleOrigin == null ? rippleX : xRippleOrigin;
            rippleY = yRippleOrigin == null ? rippleY : yRippleOrigin;

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (rippleColor == null)
                paint.setColor(makeRippleColor(255));
            else
                paint.setColor(rippleColor);

            canvas.drawCircle(rippleX, rippleY, rippleRadius, paint);

            if (rippleRadius > (getHeight() / rippleSize)) {
                long time = System.currentTimeMillis();
                long dt = time - lastUpdateTime;
                // Growth is tied to wall time, not frame count. The math is integer, e.g. 4000
                // px/s over 16 ms adds 64 px, and fractions are dropped.
                rippleRadius += (float) (speed * dt / 1000);
                lastUpdateTime = System.currentTimeMillis();
            }

            // The ripple ends at the width even when the height is larger. The radius resets to
            // its starting size before the click is delivered.
            if (rippleRadius >= getWidth()) {
                rippleX = -1;
                rippleY = -1;
                rippleRadius = getHeight() / rippleSize;

                if (isEnabled() && clickAfterRipple && onClickListener != null)
                    onClickListener.onClick(this);
            }
            // Frames keep being requested only while a ripple is active.
            invalidate();
        }
    }

    /**
     * Sets x ripple origin.
     *
     * @param xRippleOrigin the x ripple origin
     */
    public void setxRippleOrigin(Float xRippleOrigin) {
        this.xRippleOrigin = xRippleOrigin;
    }

    /**
     * Sets y ripple origin.
     *
     * @param yRippleOrigin the y ripple origin
     */
    public void setyRippleOrigin(Float yRippleOrigin) {
        this.yRippleOrigin = yRippleOrigin;
    }

    /**
     * Sets ripple border radius.
     *
     * @param rippleBorderRadius the ripple border radius
     */
    public void setRippleBorderRadius(float rippleBorderRadius) {
        this.rippleBorderRadius = rippleBorderRadius;
    }

    /**
     * Sets background color.
     *
     * @param color the background color
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;

        // A custom ripple color is kept. Otherwise the ripple is re-derived from the new
        // background at alpha 26.
        if (!hasCustomRippleColor)
            this.rippleColor = makeRippleColor(26);

        super.setBackgroundColor(color);
    }
}
