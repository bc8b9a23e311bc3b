package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * Sheet with two stops: OPENED at the max offset (whatever lies behind its top is shown) and
 * CLOSED at the min offset. It stays still until setEnable(true); progress runs from 0 at the min
 * offset to 1 at the max offset.
 */
public class ScrollDownLayout extends DragSheetLayout {

    public enum Status {
        OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float progress);

        /** Called each time the sheet comes to rest at a stop. */
        void onStatusChanged(Status status);
    }

    private int maxOffset;
    private int minOffset;
    private boolean enable;
    private boolean draggable = true;
    private OnScrollChangedListener listener;

    public ScrollDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Whether pulling down may move the sheet; callers clear it while their list is scrolled away
     * from its top.
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /** Pulling down starts only while this list is at its top. */
    public void setAssociatedListView(AbsListView listView) {
        associatedView = listView;
    }

    /** Puts the sheet at OPENED at once, after the offsets have been set; no listener call. */
    public void applyOffset() {
        jumpTo(maxOffset);
    }

    /** Glides back to OPENED. */
    public void resetPosition() {
        smoothMoveTo(maxOffset);
    }

    @Override
    int minOffset() {
        return minOffset;
    }

    @Override
    int maxOffset() {
        return maxOffset;
    }

    @Override
    boolean canDrag() {
        return enable;
    }

    @Override
    boolean canPullDown() {
        return draggable && childAtTop;
    }

    @Override
    int settleOffset(int offset, boolean movingDown) {
        return movingDown ? maxOffset : minOffset;
    }

    @Override
    void onOffsetChanged(int offset) {
        if (listener != null && maxOffset > minOffset) {
            listener.onScrollProgressChanged((offset - minOffset) / (float) (maxOffset - minOffset));
        }
    }

    @Override
    void onSettled(int offset) {
        if (listener != null) {
            listener.onStatusChanged(offset == maxOffset ? Status.OPENED : Status.CLOSED);
        }
    }
}
