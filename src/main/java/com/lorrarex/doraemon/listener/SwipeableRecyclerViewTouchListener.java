/*
 * Lets the user drag a RecyclerView row sideways to remove it. A DOWN event finds the row under
 * the finger and, if the listener allows it, starts a VelocityTracker; MOVE events slide the row
 * once the gesture counts as a swipe; UP either slides the row off and collapses its height in
 * dismissView or animates it back. Rows removed in quick succession are batched through
 * pendingDismisses and dismissCount, and the listener is called once, with positions in descending
 * order, after the last collapse ends. A scroll listener pauses detection while the list scrolls.
 */
package com.lorrarex.doraemon.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Touch listener impl for the RecyclerView that allows for swiping items
 * horizontally to dismiss
 */
public class SwipeableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {
    /**
     * Fling speeds in pixels per second; an UP counts as a fling only when its horizontal speed
     * lies between these bounds.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    /**
     * Duration in milliseconds shared by the slide-off, the slide-back and the height collapse.
     */
    private long animationDuration;
    private float downX;
    private float downY;
    /**
     * Set by MOVE once the gesture qualifies as horizontal and cleared only by UP or CANCEL; UP
     * will not dismiss without it.
     */
    private boolean swiping;
    /**
     * Non-null only from a DOWN on a dismissable row until the following UP or CANCEL; MOVE, UP
     * and CANCEL do nothing while it is null.
     */
    private VelocityTracker velocityTracker;
    int touchedPosition;
    /**
     * The view that is translated: the row's second child when the row is a ViewGroup with more
     * than one child, otherwise the row itself.
     */
    private View touchedView;
    private boolean paused;

    /**
     * Starts below 2 so the list width is read on the first event, and is read again while it
     * stays below 2, such as a width of 0 before layout.
     */
    private int itemWidth = 1;

    class PendingDismissData implements Comparable<PendingDismissData> {
        public int position;
        public View view;

        public PendingDismissData(int position, View view) {
            this.position = position;
            this.view = view;
        }

        /**
         * other.position - position puts higher positions first: comparing position 2 with 5 gives
         * 3, so 5 sorts ahead of 2.
         */
        @Override
        public int compareTo(PendingDismissData other) {
            // Sort by descending position
            return other.position - position;
        }
    }

    /**
     * Rows whose collapse has started, kept until every collapse in the batch has ended and
     * cleared after the callback.
     */
    List<PendingDismissData> pendingDismisses = new ArrayList<PendingDismissData>();
    /**
     * Counts dismissals accepted on UP whose collapse has not finished; each collapse end
     * decrements it, and reaching 0 closes the batch.
     */
    int dismissCount = 0;
    /**
     * Horizontal travel of the most recent UP; the batch end reads it to choose the right or left
     * callback, so one batch reports a single direction.
     */
    float deltaX;
    /**
     * Position of the last row accepted for dismissal, or -1 when no batch is open; a DOWN on this
     * position is ignored and UP will not dismiss it twice.
     */
    int pendingPosition = -1;
    RecyclerView recyclerView;
    SwipeListener listener;

    /**
     * Constructor, creates and assigns a {@link RecyclerView.OnScrollListener} on
     * the provided {@link RecyclerView}
     *
     * @param recyclerView The {@link RecyclerView}
     * @param listener     The {@link SwipeListener} for when a dismiss event occurs
     */
    public SwipeableRecyclerViewTouchListener(RecyclerView recyclerView,
                                              SwipeListener listener) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        // 修改水平滑动的灵敏度
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        touchSlop = vc.getScaledTouchSlop();
        animationDuration = recyclerView.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        this.recyclerView = recyclerView;
        this.listener = listener;

        // Added beside any scroll listener already on the view. Swipes are watched only while the
        // list is idle, and any scroll pauses them.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // The argument means enabled, so an idle list resumes detection and any other
                // scroll state pauses it.
                setPaused(scrollState == RecyclerView.SCROLL_STATE_IDLE);
            }
        });
    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether or not to watch for gestures
     */
    public void setPaused(boolean enabled) {
        // Only DOWN and MOVE check this flag; UP and CANCEL still finish a gesture that was under
        // way when a scroll began.
        paused = !enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Returns true only from a rightward swipe in MOVE, which makes the RecyclerView send the
        // rest of the gesture to onTouchEvent.
        return handleTouchEvent(motionEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        handleTouchEvent(motionEvent);
    }

    /**
     * Nothing to do: a swipe in progress is kept even when a child asks the list not to
     * intercept.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * @param motionEvent The motion event
     * @return True if the event was handled
     */
    private boolean handleTouchEvent(MotionEvent motionEvent) {
        if (itemWidth < 2) {
            itemWidth = recyclerView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    break;
                }

                // getHitRect is in the list's coordinates, so the raw screen point is shifted by
                // the list's screen origin: a list at (0, 200) touched at raw (50, 260) tests (50,
                // 60).
                Rect rect = new Rect();
                int childCount = recyclerView.getChildCount();
                int[] listViewCoordinates = new int[2];
                recyclerView.getLocationOnScreen(listViewCoordinates);
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = recyclerView.getChildAt(i);
                    child.getHitRect(rect);

                    if (rect.contains(x, y)) {
                        // A row with several children slides its second child, leaving the first
                        // in place.
                        if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 1) {
                            touchedView = ((ViewGroup) child).getChildAt(1);
                        } else {
                            touchedView = child;
                        }
                        break;
                    }
                }

                if (touchedView != null) {
                    int position;
                    // getChildPosition needs the list's direct child, which is either the touched
                    // view or its parent.
                    if (touchedView.getParent() == recyclerView) {
                        position = recyclerView.getChildPosition(touchedView);
                    } else {
                        position = recyclerView.getChildPosition((View)touchedView.getParent());
                    }

                    // A DOWN on the row already being dismissed records nothing and starts no
                    // tracker, so the rest of that gesture is ignored.
                    if (pendingPosition != position) {
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                        touchedPosition = position;

                        if (listener.canDismiss(touchedPosition)) {
                            velocityTracker = VelocityTracker.obtain();
                            velocityTracker.addMovement(motionEvent);
                        } else {
                            touchedView = null;
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                // Stored in the field, not a local, because the batch end uses it to pick the
                // callback direction.
                deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // Units of 1000 give pixels per second, matching the fling bounds.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance rule: with a 1080 px list the threshold is 1080 / 2 = 540, so a 600 px
                // swipe dismisses right, while a 500 px one falls through to the fling test, which
                // also needs mostly horizontal speed within the bounds.
                if (Math.abs(deltaX) > itemWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // The fling branch takes its direction from the velocity sign, which the line
                    // above has already matched to the drag sign.
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }

                // Also refuses the row already pending and the invalid position left by an earlier
                // UP or CANCEL.
                if (dismiss && touchedPosition != pendingPosition && touchedPosition != ListView.INVALID_POSITION) {
                    // dismiss
                    final View downView;
                    downView = touchedView;
                    final int downPosition = touchedPosition;
                    // Counting and marking the row pending before the slide finishes blocks a
                    // second dismissal of the same row during the animation.
                    ++dismissCount;
                    pendingPosition = touchedPosition;
                    final View itemView;
                    if (downView.getParent() != recyclerView) {
                        itemView = (View) downView.getParent();
                    } else {
                        itemView = downView;
                    }
                    // Slides the touched view one full list width toward the swipe side, then
                    // hands the row to dismissView.
                    downView.animate()
                            .translationX(dismissRight ? itemWidth : -itemWidth)
                            .setDuration(animationDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    dismissView(itemView, downPosition);
                                }
                            });
                } else {
                    // cancel
                    touchedView.animate()
                            .translationX(0)
                            .setDuration(animationDuration)
                            .setListener(null);
                }
                // Per-gesture state is reset on both branches so the next DOWN starts from
                // nothing; recycle returns the tracker to the system pool.
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                touchedView = null;
                touchedPosition = ListView.INVALID_POSITION;
                swiping = false;

                recyclerView.requestDisallowInterceptTouchEvent(false);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // A pause that begins during a gesture freezes the row where it is until UP or
                // CANCEL.
                if (velocityTracker == null || paused) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                // This local shadows the field; only UP stores the travel in the field.
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // Swiping starts once horizontal travel exceeds the touch slop and vertical
                // travel, and it stays on until UP or CANCEL.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX)) {
                    swiping = true;
                }
                // Only rightward travel moves the view and keeps ancestors from taking the
                // gesture; leftward or not-yet-swiping travel releases that claim and leaves the
                // view where it is.
                if (swiping && deltaX > 0) {
                    recyclerView.requestDisallowInterceptTouchEvent(true);

                    touchedView.setTranslationX(deltaX);
                    return true;
                } else {
                    recyclerView.requestDisallowInterceptTouchEvent(false);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }

                // Only a view that may have moved is animated back; the state below is reset
                // either way.
                if (touchedView != null && swiping) {
                    // cancel
                    touchedView.animate()
                            .translationX(0)
                            .setDuration(animationDuration)
                            .setListener(null);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                touchedView = null;
                touchedPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }
        }

        // Every path except an active rightward swipe in MOVE leaves the event unclaimed.
        return false;
    }

    /**
     * Collapses the row to zero height by animating its layout params; when the last pending
     * collapse ends, it reports the positions and restores each row's translation and height so
     * reused views look normal again. The animated view is the list's direct child, which is
     * itemView or its parent.
     */
    private void dismissView(View itemView, final int touchedPosition) {
        final View touchView;
        if (itemView.getParent() == recyclerView) {
            touchView = itemView;
        } else {
            touchView = (View)itemView.getParent();
        }
        final ViewGroup.LayoutParams lp = touchView.getLayoutParams();
        // This layout-params height, possibly a size constant such as WRAP_CONTENT, is what the
        // batch end writes back, and every row in the batch receives the value captured by the
        // collapse that ends last.
        final int originalHeight = lp.height;

        ValueAnimator animator = ValueAnimator.ofInt(touchView.getHeight(), 0).setDuration(animationDuration);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismissCount > 0) {
                    --dismissCount;
                    if (dismissCount == 0) {
                        // 所有删除动画结束后，按 position 倒序回调
                        Collections.sort(pendingDismisses);
                        // Descending order means a receiver that removes items in array order
                        // never shifts a position it has yet to remove.
                        int[] dismissPositions = new int[pendingDismisses.size()];
                        for (int i = 0; i < pendingDismisses.size(); i++) {
                            dismissPositions[i] = pendingDismisses.get(i).position;
                        }
                        // Zero or negative travel on the latest UP reports a left swipe.
                        if (deltaX > 0) {
                            listener.onDismissedBySwipeRight(recyclerView, dismissPositions);
                        } else {
                            listener.onDismissedBySwipeLeft(recyclerView, dismissPositions);
                        }

                        for (PendingDismissData data : pendingDismisses) {
                            final View view = data.view;
                            // Resets both the row and its second child, since either could be the
                            // view that was slid.
                            view.setTranslationX(0);
                            if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 1) {
                                ((ViewGroup) view).getChildAt(1).setTranslationX(0);
                            }

                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.height = originalHeight;
                            view.setLayoutParams(params);
                        }
                        // Closing the batch makes every position swipeable again.
                        pendingPosition = -1;
                        pendingDismisses.clear();
                    }
                }
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the new height and reapplies the params so the row is laid out
                // again.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                touchView.setLayoutParams(lp);
            }
        });

        // Added before start so the entry exists when this collapse's end listener runs.
        pendingDismisses.add(new PendingDismissData(touchedPosition, itemView));
        animator.start();
    }

    public interface SwipeListener {
        /**
         * Checked on each DOWN; false leaves the row untouched for that gesture.
         */
        boolean canDismiss(int position);

        /**
         * 当列表中的item向右滑动删除后的回调
         *
         * @param recyclerView    回调视图
         * @param reverseSortedPositions position数组
         */
        void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions);

        /**
         * 当列表中的item向左滑动删除后的回调
         *
         * @param recyclerView    回调视图
         * @param reverseSortedPositions position数组
         */
        void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions);
    }
}
