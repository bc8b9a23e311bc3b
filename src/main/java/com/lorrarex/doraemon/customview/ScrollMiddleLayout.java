package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sheet with three stops, measured as the sheet's offset below the top: CLOSED at 0 (the sheet
 * covers everything), MIDDLE at the middle offset and OPENED at the max offset (only the sheet's
 * head is left showing). scrollToExit slides it out of view. Progress is offset / max offset, so
 * 1 is OPENED and 0 CLOSED.
 */
public class ScrollMiddleLayout extends DragSheetLayout {

    public enum Status {
        CLOSED, MIDDLE, OPENED, EXIT
    }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float progress);

        /** Called each time the sheet comes to rest at a stop. */
        void onStatusChanged(Status status);
    }

    private int maxOffset;
    private int middleOffset;
    private int currentOffset = -1;
    private Status status = Status.CLOSED;
    private OnScrollChangedListener listener;

    public ScrollMiddleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public int getMaxOffset() {
        return maxOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setMiddleOffset(int middleOffset) {
        this.middleOffset = middleOffset;
    }

    /**
     * The offset applyOffsets places the sheet at (the middle offset if never set). With now the
     * sheet is put there at once as well.
     */
    public void setCurrentOffset(int offset, boolean now) {
        currentOffset = offset;
        if (now) {
            jumpTo(offset);
            status = statusOf(offset);
        }
    }

    /**
     * Puts the sheet at the current offset, within 0..max, after the offsets have been set. Like
     * every jump, it is not reported to the listener.
     */
    public void applyOffsets() {
        int target = Math.max(0, Math.min(maxOffset, currentOffset < 0 ? middleOffset : currentOffset));
        jumpTo(target);
        status = statusOf(target);
    }

    /**
     * The list inside the sheet: pulling the sheet down starts only while the list is at its
     * top. With checkNow (callers pass it from the list's scroll callbacks) the list's position
     * is read at once, so a list scrolled back to its top during a drag hands the drag on to the
     * sheet; otherwise it is read when a touch starts.
     */
    public void setAssociatedView(View view, boolean checkNow) {
        associatedView = view;
        if (checkNow) {
            childAtTop = !view.canScrollVertically(-1);
        }
    }

    public Status getCurrentStatus() {
        return status;
    }

    public void scrollToMiddle() {
        smoothMoveTo(middleOffset);
    }

    public void scrollToClose() {
        smoothMoveTo(0);
    }

    public void scrollToExit() {
        smoothMoveTo(Math.max(getHeight(), maxOffset));
    }

    /** OPENED goes to MIDDLE, any other stop to OPENED. */
    public void toggle() {
        if (status == Status.OPENED) {
            scrollToMiddle();
        } else {
            smoothMoveTo(maxOffset);
        }
    }

    private Status statusOf(int offset) {
        if (offset <= 0) {
            return Status.CLOSED;
        }
        if (offset > maxOffset) {
            return Status.EXIT;
        }
        return offset == maxOffset ? Status.OPENED : Status.MIDDLE;
    }

    @Override
    int minOffset() {
        return 0;
    }

    @Override
    int maxOffset() {
        return maxOffset;
    }

    /** Moving down picks the next stop at or below the sheet, moving up the next one above. */
    @Override
    int settleOffset(int offset, boolean movingDown) {
        if (movingDown) {
            return offset <= middleOffset ? middleOffset : maxOffset;
        }
        return offset >= middleOffset ? middleOffset : 0;
    }

    @Override
    void onOffsetChanged(int offset) {
        if (listener != null && maxOffset > 0) {
            listener.onScrollProgressChanged(offset / (float) maxOffset);
        }
    }

    @Override
    void onSettled(int offset) {
        status = statusOf(offset);
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }
}
