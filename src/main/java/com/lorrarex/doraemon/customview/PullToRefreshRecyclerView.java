/*
 * Adapts the pull-to-refresh base class to a vertical RecyclerView. It builds the list with a
 * fixed id and background, and tells the base when the list rests at its top or bottom edge so
 * that a pull in that direction can begin. An empty list counts as being at both edges.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.lorrarex.doraemon.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    // ===========================================================
    // Fields
    // ===========================================================
    private OnLastItemVisibleListener onLastItemVisibleListener;

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * Protected so that a subclass can supply a differently configured list; createRefreshableView
     * delegates here. Giving the view a fixed id lets it be found by that id later.
     */
    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        recyclerView.setId(R.id.recyclerview );
        recyclerView.setBackgroundResource(R.color.subject_comments_white);
        return recyclerView;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    /**
     * Ready only when the first attached child is adapter item 0 and its top is exactly 0. For
     * example, item 0 with a top of -12, which is partly scrolled off, returns false.
     */
    @Override
    protected boolean isReadyForPullStart() {
        if (getRefreshableView().getChildCount() > 0) {
            int firstVisiblePosition = getRefreshableView().getChildLayoutPosition(
                    getRefreshableView()
                            .getChildAt(0));
            if (firstVisiblePosition == 0
                    && getRefreshableView().getChildAt(0).getTop() == 0) {
                return true;
            } else {
                return false;
            }
        } else
            return true;
    }

    /**
     * Ready only when the last attached child is the adapter's last item and its bottom does not
     * pass the list's bottom. With 20 items, a last visible position of 19 goes on to the bottom
     * check, while 18 returns false.
     */
    @Override
    protected boolean isReadyForPullEnd() {
        if (getRefreshableView().getChildCount() == 0) {
            return true;
        }
        int lastVisiblePosition = getRefreshableView().getChildLayoutPosition(
                getRefreshableView().getChildAt(
                        getRefreshableView().getChildCount() - 1));

        // getAdapter() is dereferenced here, so an adapter must be set whenever the list has
        // children.
        if (lastVisiblePosition >= getRefreshableView().getAdapter().getItemCount() - 1) {
            return getRefreshableView().getChildAt(
                    getRefreshableView().getChildCount() - 1)
                    .getBottom() <= getRefreshableView().getBottom();
        } else
            return false;
    }
}
