package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.util.SystemUtils;

/**
 * Base of the material-style buttons: a touch starts a ripple at the touch point, and the click
 * listener is called when the ripple has covered the view (clickAfterRipple, the default) or at
 * once on release. Subclasses draw the ripple; the layout may set android:background (a colour)
 * and, in the app namespace, rippleColor, rippleSpeed and clickAfterRipple.
 */
public class RippleView extends RelativeLayout {

    static final String ANDROID_XML = "http://schemas.android.com/apk/res/android";
    static final String APP_XML = "http://schemas.android.com/apk/res-auto";

    /** Minimum size in dp. */
    protected int minWidth;
    protected int minHeight;
    protected int backgroundColor;
    protected float rippleSpeed = 10f;
    protected int rippleSize = 3;
    protected Integer rippleColor;
    protected boolean hasCustomRippleColor;
    protected boolean clickAfterRipple = true;
    protected OnClickListener onClickListener;
    /** Ripple centre; -1 while no ripple runs. */
    protected float rippleX = -1;
    protected float rippleY = -1;
    protected float rippleRadius = -1;
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setDefaultProperties();
    }

    protected void setDefaultProperties() {
    }

    protected void setAttributes(AttributeSet attrs) {
        setMinimumWidth(SystemUtils.dpToPx(minWidth));
        setMinimumHeight(SystemUtils.dpToPx(minHeight));
        int colorRes = attrs.getAttributeResourceValue(ANDROID_XML, "background", -1);
        if (colorRes != -1 && "color".equals(getResources().getResourceTypeName(colorRes))) {
            setBackgroundColor(getResources().getColor(colorRes));
        } else if (colorRes == -1) {
            int color = attrs.getAttributeIntValue(ANDROID_XML, "background", -1);
            String value = attrs.getAttributeValue(ANDROID_XML, "background");
            if (value != null && value.startsWith("#")) {
                setBackgroundColor(color);
            }
        }
        int rippleColorRes = attrs.getAttributeResourceValue(APP_XML, "rippleColor", -1);
        if (rippleColorRes != -1) {
            rippleColor = getResources().getColor(rippleColorRes);
            hasCustomRippleColor = true;
        }
        rippleSpeed = attrs.getAttributeFloatValue(APP_XML, "rippleSpeed", rippleSpeed);
        clickAfterRipple = attrs.getAttributeBooleanValue(APP_XML, "clickAfterRipple", clickAfterRipple);
    }

    /** The background colour made a little darker, with the given alpha. */
    protected int makeRippleColor(int alpha) {
        int r = Math.max(0, ((backgroundColor >> 16) & 0xFF) - 30);
        int g = Math.max(0, ((backgroundColor >> 8) & 0xFF) - 30);
        int b = Math.max(0, (backgroundColor & 0xFF) - 30);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Touches reach the listener through the ripple (onTouchEvent never clicks the platform way);
     * performClick still calls it directly.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
        super.setOnClickListener(listener);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        invalidate();
        if (!isEnabled()) {
            return true;
        }
        boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (inside) {
                    rippleRadius = getHeight() / rippleSize;
                    rippleX = event.getX();
                    rippleY = event.getY();
                } else {
                    rippleX = -1;
                    rippleY = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inside && rippleX != -1) {
                    // One step past the start size sets the ripple growing.
                    rippleRadius++;
                    if (!clickAfterRipple && onClickListener != null) {
                        onClickListener.onClick(this);
                    }
                } else {
                    rippleX = -1;
                    rippleY = -1;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                rippleX = -1;
                rippleY = -1;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Draws one frame of the ripple, growing it by rippleSpeed px per frame once released; a
     * ripple that covers the width ends and, with clickAfterRipple, clicks.
     */
    protected void drawRipple(Canvas canvas) {
        if (rippleX == -1) {
            return;
        }
        ripplePaint.setColor(rippleColor == null ? makeRippleColor(80) : rippleColor);
        canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        if (rippleRadius > getHeight() / rippleSize) {
            rippleRadius += rippleSpeed;
        }
        if (rippleRadius >= getWidth()) {
            rippleX = -1;
            rippleY = -1;
            rippleRadius = getHeight() / rippleSize;
            if (isEnabled() && clickAfterRipple && onClickListener != null) {
                onClickListener.onClick(this);
            }
        }
        invalidate();
    }
}
