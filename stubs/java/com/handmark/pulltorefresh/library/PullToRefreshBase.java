/* Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, used here as a
 * customised fork whose header is a view the app supplies with setHeaderView): a vertical layout
 * with the header hidden above the refreshable view. Pulling down at the start of the view
 * reveals the header; letting go once it is fully shown starts a refresh, which keeps the header
 * shown until onRefreshComplete. Only pulling from the start is supported. */
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pull down at the top to refresh. */
        PULL_FROM_START
    }

    public enum State {
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING
    }

    public enum Orientation {
        VERTICAL
    }

    /**
     * Look of the library's own header; the fork's header is the app's view, so there is one.
     */
    public enum AnimationStyle {
        ROTATE
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        /**
         * Called on every state change, with the direction being pulled.
         */
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** The content moves half as far as the finger. */
    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 200;

    private final T refreshableView;
    private final RelativeLayout headerLayout;
    private final int touchSlop;
    private Mode mode;
    private State state = State.RESET;
    private OnRefreshListener<T> refreshListener;
    private OnPullEventListener<T> pullEventListener;
    private int headerHeight;
    private float initialY, lastY, lastX;
    private boolean beingDragged;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, null, mode);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        this.mode = mode;
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new RelativeLayout(context);
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Makes the view that scrolls and is refreshed.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its very start, so a pull down refreshes.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the refreshable view shows its very end. Not consulted: no mode pulls from the
     * end.
     */
    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Children declared inside the layout go into the refreshable view, as in the library.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(refreshableView instanceof ViewGroup)) {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    /**
     * The fork's header: replaces what is shown above the content while pulling and refreshing.
     * Without layout params it spans the width.
     */
    public void setHeaderView(View headerView) {
        headerLayout.removeAllViews();
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        headerLayout.addView(headerView, params != null ? params
                : new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        pullEventListener = listener;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Shows the header and refreshes, as a pull would (the refresh listener is called).
     */
    public final void setRefreshing() {
        if (!isRefreshing()) {
            setState(State.REFRESHING);
        }
    }

    /**
     * Ends a refresh: the header slides away.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /**
     * The header lies above the top edge (a negative top padding of its height).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        headerLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = headerLayout.getMeasuredHeight();
        if (height != headerHeight || getPaddingTop() != -height) {
            headerHeight = height;
            setPadding(getPaddingLeft(), -height, getPaddingRight(), getPaddingBottom());
            if (isRefreshing() && (scrollAnimator == null || !scrollAnimator.isRunning())) {
                scrollTo(0, -height);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // While refreshing, the content does not scroll.
                if (isRefreshing()) {
                    return true;
                }
                checkStartDrag(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        if (isRefreshing()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkStartDrag(event);
                }
                if (beingDragged) {
                    lastY = event.getY();
                    pull();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    setState(state == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startTouch(MotionEvent event) {
        initialY = lastY = event.getY();
        lastX = event.getX();
        beingDragged = false;
    }

    /**
     * A drag starts on a move down, mostly vertical and past the touch slop, at the start of the
     * content.
     */
    private void checkStartDrag(MotionEvent event) {
        float dy = event.getY() - lastY;
        float dx = event.getX() - lastX;
        if (dy > touchSlop && dy > Math.abs(dx) && isReadyForPullStart()) {
            initialY = lastY = event.getY();
            beingDragged = true;
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
        }
    }

    private void pull() {
        int scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        scrollTo(0, scroll);
        if (scroll != 0) {
            State next = -scroll < headerHeight ? State.PULL_TO_REFRESH : State.RELEASE_TO_REFRESH;
            if (next != state) {
                setState(next);
            }
        }
    }

    private void setState(State newState) {
        state = newState;
        if (newState == State.RESET) {
            smoothScrollTo(0);
        } else if (newState == State.REFRESHING) {
            smoothScrollTo(-headerHeight);
        }
        if (pullEventListener != null) {
            pullEventListener.onPullEvent(this, newState, Mode.PULL_FROM_START);
        }
        if (newState == State.REFRESHING && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }
}
