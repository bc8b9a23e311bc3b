/*
 * Keeps a checked flag and a separate thumb position that drawing reads. The flag changes at once,
 * while the position either jumps or is animated to its target over 150 ms. A tap flips the switch
 * through performClick. The track colour is blended from light grey to blue by the position, so
 * colour and thumb move together.
 */
package com.lorrarex.doraemon.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.SystemUtils;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap flips it and tells the
 * listener; setChecked changes it without telling the listener.
 */
public class Switch extends View {

    public interface OnSwitchListener {
        void onSwitchChanged(boolean state);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * During an animation this already holds the new state while the position still lags behind.
     */
    private boolean checked;
    /** Thumb position, 0 = off (left) to 1 = on (right). */
    private float position;
    private OnSwitchListener listener;
    private ValueAnimator animator;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        float target = checked ? 1f : 0f;
        // A running animation is stopped so that two animators do not write the position at once.
        // The new one starts from the current position, so reversing mid-slide stays smooth.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(position, target);
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    position = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            position = target;
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        setChecked(!checked, true);
        if (listener != null) {
            // The listener receives the new state right away, before the slide has finished.
            listener.onSwitchChanged(checked);
        }
        // The superclass call still runs any OnClickListener and sends the accessibility click
        // event.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The switch asks for 48 by 28 dp, and resolveSize lets the parent's measure spec cap or
        // override that.
        setMeasuredDimension(resolveSize(SystemUtils.dpToPx(48f), widthMeasureSpec),
                resolveSize(SystemUtils.dpToPx(28f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + height);
        int on = getResources().getColor(R.color.blue);
        int off = Color.LTGRAY;
        // Each channel is interpolated linearly, so at position 0.5 every channel sits halfway
        // between grey and blue.
        paint.setColor(Color.rgb(
                (int) (Color.red(off) + (Color.red(on) - Color.red(off)) * position),
                (int) (Color.green(off) + (Color.green(on) - Color.green(off)) * position),
                (int) (Color.blue(off) + (Color.blue(on) - Color.blue(off)) * position)));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb centre runs from left plus radius to right minus radius: a track 48 wide and
        // 28 high gives a radius of 14 and a centre moving from 14 to 34.
        float cx = track.left + radius + (track.width() - 2 * radius) * position;
        // A radius of 0.8 of the track's half-height leaves a ring of track colour around the
        // thumb.
        canvas.drawCircle(cx, track.centerY(), radius * 0.8f, paint);
    }
}
