/*
 * Draws a stroked arc covering 270 degrees inside the largest centred square that fits the padded
 * area, with a stroke a tenth of that square. The start angle comes from the uptime clock rather
 * than from stored state, so each frame computes its own angle. Each draw asks for the next
 * animation frame while the view is shown.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.lorrarex.doraemon.R;

/**
 * Indeterminate progress: an arc spinning once a second. Its colour is the view's background
 * colour (from the layout or setBackgroundColor); the background itself is not painted.
 */
public class ProgressBarCircularIndeterminate extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The layout's background is read before setBackgroundColor clears it; a background that
        // is not a plain colour falls back to the blue resource.
        if (getBackground() instanceof ColorDrawable) {
            setBackgroundColor(((ColorDrawable) getBackground()).getColor());
        } else {
            setBackgroundColor(getResources().getColor(R.color.blue));
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        // Removing the background means the colour appears only in the arc and not behind it.
        setBackground(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Half the stroke is later added to the offsets so the thick stroke stays inside the
        // square: for a 100 by 60 view with no padding, size is 60 and stroke 6, giving an oval
        // from (23, 3) to (77, 57).
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        // 0.36 degrees per millisecond makes one turn per 1000 ms; an uptime ending in 250 gives a
        // start angle of 90.
        float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(oval, start, 270, false, paint);
        // When the view is hidden no further frame is requested, and the loop resumes with the
        // next draw.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
