/*
 * Turns touch events into a vertical offset for a sheet whose limits and stops come from the
 * subclass. onInterceptTouchEvent decides whether a move takes the gesture away from a child.
 * onTouchEvent then moves the sheet step by step, clamped to minOffset..maxOffset, and on release
 * smoothMoveTo glides to settleOffset and reports onSettled. The offset field is shared with
 * subclasses and is mirrored by scrolling the content to -offset. jumpTo, moveTo and the animator
 * all write it, and both jumpTo and smoothMoveTo cancel a running glide first.
 */
package com.lorrarex.doraemon.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shared drag logic of ScrollDownLayout and ScrollMiddleLayout: the children form a sheet that is
 * drawn offset px below its place. A vertical drag moves the sheet; pulling down is taken from the
 * associated list only while that list is at its top. On release the sheet glides to the stop the
 * subclass picks. Touches above the sheet's top edge pass to the views behind this layout.
 */
abstract class DragSheetLayout extends FrameLayout {

    /**
     * Positive values push the drawn content down: offset 300 scrolls to -300, so the sheet starts
     * 300 px lower than its place.
     */
    int offset;
    /**
     * List whose scroll position gates pulling down; while it is null, pulling down is never
     * blocked.
     */
    View associatedView;
    /**
     * Sampled on each ACTION_DOWN, so it describes the list as the gesture began, not as it moves.
     */
    boolean childAtTop = true;
    private final int touchSlop;
    /**
     * downY is measured against the touch slop; lastY is the base for each incremental step and is
     * reset when a drag starts, so the slop distance itself never jumps the sheet.
     */
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Direction of the last nonzero step, handed to settleOffset on release.
     */
    private boolean movingDown;
    /**
     * Kept so a new glide or jump can cancel the running one.
     */
    private ValueAnimator animator;

    DragSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    abstract int minOffset();

    abstract int maxOffset();

    /** The stop a released drag glides to. */
    abstract int settleOffset(int offset, boolean movingDown);

    /**
     * Called on every change made through moveTo, which covers drag and animation steps; jumpTo
     * does not call it.
     */
    abstract void onOffsetChanged(int offset);

    abstract void onSettled(int offset);

    /**
     * Returning false keeps any drag from starting.
     */
    boolean canDrag() {
        return true;
    }

    boolean canPullDown() {
        return childAtTop;
    }

    /** Places the sheet without animation and without telling the listener. */
    void jumpTo(int newOffset) {
        if (animator != null) {
            animator.cancel();
        }
        offset = newOffset;
        scrollTo(0, -offset);
    }

    void moveTo(int newOffset) {
        offset = newOffset;
        scrollTo(0, -offset);
        onOffsetChanged(offset);
    }

    /** Glides to target, reporting each step and, unless cancelled, the settled stop. */
    void smoothMoveTo(final int target) {
        if (animator != null) {
            animator.cancel();
        }
        // If target equals offset, no step reports a change, but onSettled still fires when the
        // animation ends.
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Equal ints in a row are skipped, so the listener hears only real changes.
                if (value != offset) {
                    moveTo(value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() also triggers onAnimationEnd, so without this flag a cancelled glide would
            // report a stop it never reached.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    onSettled(target);
                }
            }
        });
        animator.start();
    }

    /**
     * With touchSlop 16, dy 10 never starts a drag. dy 20 downward starts one only below maxOffset
     * and, for a gesture over the list, only if the list was at its top. Upward moves start one
     * only above minOffset.
     */
    private boolean startsDrag(float dy, boolean fromList) {
        if (!canDrag() || Math.abs(dy) <= touchSlop) {
            return false;
        }
        return dy > 0 ? (!fromList || canPullDown()) && offset < maxOffset() : offset > minOffset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Rejecting the down sends the whole gesture to the views behind; with offset 400, a down
        // at y 150 is refused.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() < offset) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                childAtTop = associatedView == null || !associatedView.canScrollVertically(-1);
                break;
            case MotionEvent.ACTION_MOVE:
                // fromList is true here because a child lies under the finger.
                if (!dragging && startsDrag(ev.getY() - downY, true)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture is delivered to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Claiming the down is needed to receive the following moves when no child took
                // the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The touch is on the sheet outside any consuming child, so the list's position
                // does not matter.
                if (!dragging && startsDrag(ev.getY() - downY, false)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                if (dragging) {
                    float dy = ev.getY() - lastY;
                    lastY = ev.getY();
                    if (dy != 0) {
                        movingDown = dy > 0;
                    }
                    // With min 0, max 600, offset 590 and dy 25, the sum 615 is clamped to 600.
                    moveTo(Math.max(minOffset(), Math.min(maxOffset(), offset + (int) dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    smoothMoveTo(settleOffset(offset, movingDown));
                }
                return true;
            default:
                return true;
        }
    }
}
