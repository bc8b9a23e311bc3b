/*
 * Displays a pannable grid of map tiles as child views, sized 10% larger than the screen in each
 * direction and centered on it. Touch drags, flings and animated centering all end in scrollBy,
 * which shifts tiles through ScreenTileCalculator and passes the resulting ScreenTiles to
 * updateTiles. updateTiles attaches tile views and batches overview requests for visible tiles
 * that lack data. The moving flag is the shared state: setMoving starts a 50 ms checker that
 * reports IDLE once motion stops, and runWhenIdle holds back overview updates until then. setupMap
 * must run before layout, measuring or any scroll, since it creates the tile calculator.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.adapter.MapAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.OverviewsRequest;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Region;
import com.lorrarex.doraemon.customview.gridmap.L13TileView;
import com.lorrarex.doraemon.customview.gridmap.L14TileView;
import com.lorrarex.doraemon.customview.gridmap.TileView;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.model.ScreenTiles;
import com.lorrarex.doraemon.graphics.model.Tile;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.graphics.util.ScreenTileCalculator;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.RegionUtils;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Children are the tile views supplied by the tile calculator; onLayout places each one from its
 * Tile's x, y, width and height rather than from any layout logic of its own.
 */
public class MapView extends ViewGroup {

    /**
     * Gap between neighbouring tiles; both axes read the same dimension resource, and centerOn
     * adds the margin to the tile size when converting tile counts to pixels.
     */
    private final int tileMarginX = (int) getResources().getDimension(R.dimen.tile_margin);
    private final int tileMarginY = (int) getResources().getDimension(R.dimen.tile_margin);
    ScreenTileCalculator tileCalculator;
    /**
     * Screen size captured once at construction; isTileVisible and setupMap's margins use it to
     * locate the visible window inside the larger view.
     */
    private final int screenWidth = SystemUtils.getScreenWidth();
    private final int screenHeight = SystemUtils.getScreenHeight();
    /**
     * Set in setupMap to 1.1 times the screen size; zero until then.
     */
    int viewHeight;
    int viewWidth;
    private MapAdapter mapAdapter;
    ZoomType zoomType;
    /**
     * Pointer position at ACTION_DOWN, used by onInterceptTouchEvent to decide when a drag has
     * moved far enough to take the gesture from a child.
     */
    private float touchDownX;
    private float touchDownY;
    ScaleGestureDetector scaleDetector;
    /**
     * Cleared by scrollTo so touches are ignored during an animated centering, and set again by
     * setMoving(false).
     */
    boolean touchEnabled = true;
    /**
     * True once a second pointer goes down, routing later moves and ups to the scale detector
     * instead of the gesture detector; reset on each ACTION_DOWN.
     */
    boolean pinching;

    OnScrollListener scrollListener;
    ScrollState scrollState = ScrollState.IDLE;
    /**
     * Whether the map is shifting; changes go through setMoving so that the idle checker gets
     * posted and touch gets re-enabled.
     */
    boolean moving;
    /**
     * Polls every 50 ms while moving and, once movement stops, reports a single transition to
     * IDLE; if the state is already IDLE nothing is reported.
     */
    private final Runnable scrollStateChecker = new Runnable() {

        @Override
        public void run() {
            if (moving) {
                postDelayed(this, 50);
            } else {
                if (scrollState != ScrollState.IDLE) {
                    scrollState = ScrollState.IDLE;
                    if (scrollListener != null) {
                        scrollListener.onScrollStateChanged(MapView.this, scrollState);
                    }
                }
            }
        }
    };

    /**
     * Drives both animated centering and flings; it produces absolute offsets from the origin,
     * which computeScrollStep turns into per-step deltas.
     */
    Scroller scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());

    /**
     * The touch listener is attached here and again in the single-argument constructor, because
     * that one does not delegate to this chain.
     */
    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(new MapTouchListener());
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context) {
        super(context);
        setOnTouchListener(new MapTouchListener());
    }

    /**
     * Until this is called scaleDetector is null and pinch events fall to the gesture-only paths
     * in the touch handlers.
     */
    public void setOnMapScaleListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        this.scaleDetector = new ScaleGestureDetector(getContext(), listener);
    }

    /**
     * Lets children see taps but takes the stream once the pointer moves more than 20 px on either
     * axis from the down point, or when a second pointer arrives and the scale detector consumes
     * it. ACTION_DOWN is still fed to both detectors here because, once intercepted, later events
     * reach onTouch without their own down.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    setMoving(false);
                    touchDownX = ev.getX();
                    touchDownY = ev.getY();
                    // Touching stops any running fling or animated scroll at once.
                    scroller.forceFinished(true);
                    pinching = false;
                    if (scaleDetector != null) {
                        scaleDetector.onTouchEvent(ev);
                    }
                    gestureDetector.onTouchEvent(ev);
                    return false;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setMoving(false);
                    return false;

                case MotionEvent.ACTION_POINTER_1_DOWN: {
                    pinching = true;
                    if (scaleDetector != null) {
                        return scaleDetector.onTouchEvent(ev);
                    }
                }
                case MotionEvent.ACTION_MOVE:

                    // The 20 px threshold is per axis: a move of (15, 21) is intercepted, a move
                    // of (15, 15) is not.
                    return Math.abs(ev.getX() - touchDownX) > 20 || Math.abs(ev.getY() - touchDownY) > 20;
            }
        }
        return false;
    }

    public MapAdapter getMapAdapter() {
        return mapAdapter;
    }

    /**
     * Needs the view to already hold RelativeLayout.LayoutParams, because it casts them. It stores
     * the adapter and zoom, builds the tile calculator, and registers an observer that reloads
     * tiles around the current center whenever the adapter reports a data change.
     */
    public void setupMap(MapAdapter adapter, ZoomType zoomType, LatLong center) {
        this.mapAdapter = adapter;
        adapter.setDataSetObserver(new MapAdapter.DataSetObserver() {
            @Override
            public void onChanged() {
                // recenter rebuilds tiles around the present center; passing true requests
                // overviews immediately for visible tiles.
                updateTiles(tileCalculator.recenter(), true);
            }
        });
        this.zoomType = zoomType;
        // The view overhangs the screen by 5% on each side; for a 1080 px wide screen it is 1188
        // px wide with leftMargin (1080 - 1188) / 2 = -54.
        this.viewWidth = (int) (SystemUtils.getScreenWidth() * 1.1f);
        this.viewHeight = (int) (SystemUtils.getScreenHeight() * 1.1f);
        tileCalculator = new ScreenTileCalculator(viewWidth, viewHeight, tileMarginX,
                tileMarginY, adapter, MapUtils.getTileSize(zoomType));
        ((RelativeLayout.LayoutParams)getLayoutParams()).leftMargin = (screenWidth - viewWidth) / 2;
        ((RelativeLayout.LayoutParams)getLayoutParams()).topMargin = (screenHeight - viewHeight) / 2;
        ((RelativeLayout.LayoutParams)getLayoutParams()).width = viewWidth;
        ((RelativeLayout.LayoutParams)getLayoutParams()).height = viewHeight;
        // Places the given point at the middle of the enlarged view without animation.
        centerOn(new LatLong(center.latitude, center.longitude),
                viewWidth / 2, viewHeight / 2, false);
    }

    /**
     * Arguments follow the gesture convention of distance scrolled since the last event; negating
     * them gives the tile shift, so a finger dragged 30 px right arrives as -30 and moves tiles
     * +30. Every call marks the map as moving and reports the new center to the listener.
     */
    private void scrollBy(float dxLocation, float dyLocation) {
        setMoving(true);
        int dx = -(int) dxLocation;
        int dy = -(int) dyLocation;
        ScreenTiles screenTiles = tileCalculator.shiftTiles(dx, dy);
        // Small steps request data at once, larger ones only add views: with a 1188 by 2112 view
        // the limit is 1188 / 50 = 23 px, so slow drags and the final zero step of a scroll load
        // overviews while fast motion does not.
        boolean preCacheNow = distance(dx, dy, 0, 0) < Math.min(viewWidth, viewHeight) / 50;
        if (preCacheNow) {
            updateTiles(screenTiles, true);
        } else {
            updateTiles(screenTiles, false);
        }
        if (scrollListener != null) {
            scrollListener.onScrollPosition(this, tileCalculator.getTiles().countTiles(),
                    pixelToLatLong(viewWidth / 2, viewHeight / 2));
        }
    }

    /**
     * Acts only on real changes. Starting to move schedules the idle checker; stopping re-enables
     * touch, which scrollTo had disabled. The IDLE report itself comes later from the checker.
     */
    final void setMoving(boolean newMoving) {
        if (this.moving != newMoving) {
            this.moving = newMoving;
            if (this.moving) {
                postDelayed(scrollStateChecker, 50);
            } else {
                touchEnabled = true;
            }
        }
    }

    /**
     * Moves the map so the tile containing latLong has its center at view pixel (x, y). Without
     * animation, or before any tiles exist, tiles are simply reloaded there. With animation, a
     * loaded target tile is scrolled to directly; otherwise the pixel offset is estimated from
     * tile counts, and the scroll restarts centerOn when it gets near, by which point the target
     * tile is expected to be among the loaded tiles.
     */
    public void centerOn(final LatLong latLong, final int x, final int y, final boolean animate) {
        // MapUtils.getTileCenter snaps the target to its tile at the current zoom.
        final LatLong latLongTopLeft = MapUtils.getTileCenter(latLong, zoomType);
        if (animate) {
            LatLong fromLatLong = pixelToLatLong(x, y);
            if (fromLatLong == null || fromLatLong == null) {
                updateTiles(tileCalculator.loadTilesAt(x, y, latLongTopLeft), true);
            } else {
                Tile tile = tileCalculator.getTiles().findTile(latLong);
                if (tile != null) {
                    int distance = distance(x, y, tile.getCenterX(), tile.getCenterY());
                    // Within 10 px the jump is applied in one step and moving is cleared
                    // immediately, skipping the animation.
                    if (distance <= 10) {
                        scrollBy((float) (tile.getCenterX() - x), (float) (tile.getCenterY() - y));
                        setMoving(false);
                    } else {
                        // Duration grows with distance but is bounded: 500 ms at zero, 1000 ms at
                        // 8000 px since atan(1) is a quarter of pi, and under 1500 ms for any
                        // distance.
                        int duration = (int) (1000.0 * Math.atan(distance / 8000.0) / Math.PI * 2) + 500;
                        scrollTo(x - tile.getCenterX(), y - tile.getCenterY(), duration, null);
                    }
                } else {
                    // Tile-count deltas times tile pitch give the pixel offset; a larger longitude
                    // lies east, so content moves left and dx is negated, while a larger latitude
                    // lies north, so content moves down.
                    double deltaLatitude = latLongTopLeft.latitude - fromLatLong.latitude;
                    double deltaLongitude = latLongTopLeft.longitude - fromLatLong.longitude;
                    LatLong latLongInterval = MapUtils.getTileSize(zoomType);
                    double latCount = deltaLatitude / latLongInterval.latitude;
                    double longCount = deltaLongitude / latLongInterval.longitude;
                    // Tile pixel size comes from the adapter's entry 0, so this estimate treats
                    // all tiles as sharing one size.
                    MapAdapter.Size size = mapAdapter.getSize(0, null);
                    int dx = -(int) (longCount * (size.width + tileMarginX));
                    int dy = (int) (latCount * (size.height + tileMarginY));
                    double distance = Math.sqrt((double) dx * dx + (double) dy * dy);
                    // Same curve as above but with a 10000 px scale, so 10000 px takes 1000 ms.
                    int duration = (int) (1000.0 * Math.atan(distance / 10000.0) / Math.PI * 2) + 500;
                    scrollTo(dx, dy, duration, new OnScrollToDestinationListener() {
                        // Once within half the smaller view dimension of the estimated target, the
                        // scroll is cut short and centerOn runs again, this time able to find the
                        // tile and scroll precisely. Returning true stops runScrollLoop from
                        // posting another step. It is also called with 0 when the scroller ends,
                        // which always triggers the refinement.
                        @Override
                        public boolean onNearDestination(int distance) {
                            boolean result = false;
                            if (distance < Math.min(viewWidth, viewHeight) / 2) {
                                scroller.forceFinished(true);
                                centerOn(latLong, x, y, animate);
                                result = true;
                            }
                            return result;
                        }
                    });
                }
            }
        } else {
            updateTiles(tileCalculator.loadTilesAt(x, y, latLongTopLeft), true);
        }

    }

    /**
     * Euclidean distance truncated to int; e.g. (0,0) to (3,4) gives 5.
     */
    private static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    /**
     * Returns null when no tiles are loaded. A point inside a tile is interpolated linearly across
     * that tile's span; a point in a margin gap is interpolated between two tile centers, one
     * up-left and one down-right of it.
     */
    public LatLong pixelToLatLong(int x, int y) {
        LatLong latLong;
        if (tileCalculator.getTiles().flatten().isEmpty()) {
            latLong = null;
        } else {
            int leftX, rightX, topY, bottomY;
            double leftLongitude, rightLongtitude, topLatitude, bottomLatitude;
            Tile pointedTile = tileCalculator.getTiles().findTileAt(x, y);
            if (pointedTile != null) {
                leftX = pointedTile.x;
                rightX = pointedTile.getRight();
                topY = pointedTile.y;
                bottomY = pointedTile.getBottom();
                // Tile edges are its center plus or minus half its span; latitude is added at the
                // top since it decreases going down the screen. For a tile from x 100 to 300 at
                // longitude 10 with span 2, pixel 150 maps to 9 + 50 * 2 / 200 = 9.5.
                leftLongitude = pointedTile.getLongitude() - pointedTile.longitudeSpan / 2.0;
                rightLongtitude = pointedTile.getLongitude() + pointedTile.longitudeSpan / 2.0;
                topLatitude = pointedTile.getLatitude() + pointedTile.latitudeSpan / 2.0;
                bottomLatitude = pointedTile.getLatitude() - pointedTile.latitudeSpan / 2.0;
            } else {
                // interpolate between tiles found above-left and below-right of the point
                Tile topLeft = null, bottomRight = null;
                // Zero is used as the not-yet-found marker for each candidate.
                int topLeftDistance = 0, bottomRightDistance = 0;
                for (Tile tile : tileCalculator.getTiles().flatten()) {
                    // Candidates are ranked by closeness to the view center, not to the point
                    // itself.
                    if (tile.getCenterX() <= x && tile.getCenterY() <= y) {
                        int distance = distanceFromCenter(tile);
                        if (topLeftDistance == 0 || distance < topLeftDistance) {
                            topLeftDistance = distance;
                            topLeft = tile;
                        }
                    } else if (tile.getCenterX() >= x && tile.getCenterY() >= y) {
                        int distance = distanceFromCenter(tile);
                        if (bottomRightDistance == 0 || distance < bottomRightDistance) {
                            bottomRightDistance = distance;
                            bottomRight = tile;
                        }
                    }
                }

                leftX = topLeft.getCenterX();
                rightX = bottomRight.getCenterX();
                topY = topLeft.getCenterY();
                bottomY = bottomRight.getCenterY();
                leftLongitude = topLeft.getLongitude();
                rightLongtitude = bottomRight.getLongitude();
                topLatitude = topLeft.getLatitude();
                bottomLatitude = bottomRight.getLatitude();
            }
            // Both axes interpolate between the chosen edges or centers; the ratio (y - topY) /
            // (bottomY - topY) runs from 0 at the top to 1 at the bottom.
            double latitude = topLatitude + (bottomLatitude - topLatitude) * (y - topY) / (bottomY - topY);
            double longtitude = leftLongitude + (x - leftX) * (rightLongtitude - leftLongitude) / (rightX - leftX);
            latLong = new LatLong(latitude, longtitude);
        }
        return latLong;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public ScrollState getScrollState() {
        return scrollState;
    }

    /**
     * Builds start and end positions for a zoom transition from the result of copy() on the
     * current tiles. Each tile is first scaled by zoomBegin about its own center, then animateRows
     * packs strips horizontally toward previousLeft and animateColumns packs tiles vertically
     * using previousRight as the boundary, recording each view's center before and after every
     * move. animateRows must run first because it creates the map entries that animateColumns
     * reads.
     */
    public Map<View, AnimationParam> prepareZoomAnimation(final int previousLeft, final int previousRight, final float zoomBegin) {
        Map<View, AnimationParam> result = new HashMap<View, AnimationParam>();
        ScreenTiles screenTiles = tileCalculator.getTiles().copy();
        for (List<Tile> rowOfTiles : screenTiles.getRows()) {
            for (Tile tile : rowOfTiles) {
                // Shrinking about the center: a 200 px tile with zoomBegin 0.5 moves 50 px right
                // and down and becomes 100 px wide.
                tile.y += tile.height * (1 - zoomBegin) / 2;
                tile.x += tile.width * (1 - zoomBegin) / 2;
                tile.width *= zoomBegin;
                tile.height *= zoomBegin;
            }
        }
        animateRows(screenTiles, previousLeft, result, zoomBegin);
        animateColumns(screenTiles, previousRight, result);
        return result;
    }

    /**
     * Treats each inner list as a vertical strip sharing one x, judged by its first tile. The
     * first strip whose right edge reaches the boundary is the anchor and stays put; strips left
     * of it are moved right until each touches the next, and strips right of it are moved left to
     * touch the previous, closing the gaps left by shrinking.
     */
    private void animateRows(ScreenTiles screenTiles, int previousRowRight,
                             Map<View, AnimationParam> result, final float zoomBegin) {
        List<List<Tile>> columns = screenTiles.getRows();
        int startColumnPos = 0;
        for (List<Tile> rowOfTiles : columns) {
            // Counts strips that end before the boundary to find the anchor's index.
            if (rowOfTiles.get(0).getRight() >= previousRowRight) {
                break;
            } else {
                startColumnPos++;
            }
        }

        // Right edge of the anchor, picked up in the leftward pass and used as the start of the
        // rightward pass.
        int previousColumnLeft = previousRowRight;
        for (int columnPos = startColumnPos; columnPos >= 0; columnPos--) {
            List<Tile> rowOfTiles = columns.get(columnPos);
            Tile tile = rowOfTiles.get(0);
            if (tile.getRight() < previousRowRight) {
                // The strip ends short of the boundary, so it is shifted right by the gap; e.g. a
                // right edge at 480 with boundary 500 moves it 20 px.
                int offsetX = previousRowRight - tile.getRight();
                for (Tile tileInRow : rowOfTiles) {
                    AnimationParam animationParam = result.get(tileInRow.getView());
                    if (animationParam == null) {
                        animationParam = new AnimationParam();
                        animationParam.scale = zoomBegin;
                        result.put(tileInRow.getView(), animationParam);
                    }
                    animationParam.startX = tileInRow.getCenterX();
                    tileInRow.x += offsetX;
                    animationParam.endX = tileInRow.getCenterX();
                }
            } else {
                previousColumnLeft = tile.getRight();
                for (Tile tileInRow : rowOfTiles) {
                    AnimationParam animationParam = result.get(tileInRow.getView());
                    if (animationParam == null) {
                        animationParam = new AnimationParam();
                        animationParam.scale = zoomBegin;
                        result.put(tileInRow.getView(), animationParam);
                    }
                    animationParam.startX = tileInRow.getCenterX();
                    animationParam.endX = tileInRow.getCenterX();
                }
            }
            // The strip's left edge becomes the boundary for the next strip to its left.
            previousRowRight = tile.x;
        }
        for (int columnPos = startColumnPos + 1; columnPos < columns.size(); columnPos++) {
            List<Tile> rowOfTiles = columns.get(columnPos);
            Tile tile = rowOfTiles.get(0);
            // Strips already touching or overlapping are left in place; offsetX is negative here,
            // pulling the strip left.
            if (tile.x > previousColumnLeft) {
                int offsetX = previousColumnLeft - tile.x;
                for (Tile tileInRow : rowOfTiles) {
                    AnimationParam animationParam = result.get(tileInRow.getView());
                    if (animationParam == null) {
                        animationParam = new AnimationParam();
                        animationParam.scale = zoomBegin;
                        result.put(tileInRow.getView(), animationParam);
                    }
                    animationParam.startX = tileInRow.getCenterX();
                    tileInRow.x += offsetX;
                    animationParam.endX = tileInRow.getCenterX();
                }
            }
            previousColumnLeft = tile.getRight();
        }
    }

    /**
     * Vertical counterpart of animateRows applied within each strip: the first tile whose bottom
     * reaches the boundary anchors the strip, tiles above are pushed down to touch it and tiles
     * below are pulled up. It reads entries created by animateRows and fills in startY and endY.
     */
    private void animateColumns(ScreenTiles screenTiles, int previousColumnTop,
                                Map<View, AnimationParam> result) {
        List<List<Tile>> rows = screenTiles.getRows();
        for (List<Tile> rowOfTiles : rows) {
            int startColumnPos = 0;
            for (Tile tile : rowOfTiles) {
                if (tile.getBottom() >= previousColumnTop) {
                    break;
                } else {
                    startColumnPos++;
                }
            }

            int previousTop = previousColumnTop;
            int previousBottom = previousColumnTop;
            for (int columnPos = startColumnPos; columnPos >= 0; columnPos--) {
                Tile tile = rowOfTiles.get(columnPos);
                AnimationParam animationParam = result.get(tile.getView());
                animationParam.startY = tile.getCenterY();
                // A tile ending above the boundary is moved down onto it; otherwise it stays and
                // its bottom becomes previousTop for the downward pass.
                if (tile.getBottom() < previousBottom) {
                    tile.y += previousBottom - tile.getBottom();
                } else {
                    previousTop = tile.getBottom();
                }
                animationParam.endY = tile.getCenterY();
                previousBottom = tile.y;
            }
            for (int columnPos = startColumnPos + 1; columnPos < rowOfTiles.size(); columnPos++) {
                Tile tile = rowOfTiles.get(columnPos);
                AnimationParam animationParam = result.get(tile.getView());
                animationParam.startY = tile.getCenterY();
                if (tile.y > previousTop) {
                    // Sets the tile's top to previousTop, closing the gap above it.
                    tile.y += previousTop - tile.y;
                }
                animationParam.endY = tile.getCenterY();
                previousTop = tile.getBottom();
            }
        }
    }

    /**
     * Squared distance from the view center; squaring keeps the ordering, so it serves for
     * comparisons only.
     */
    private int distanceFromCenter(Tile tile) {
        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;
        return (int) (Math.pow(tile.getCenterX() - centerX, 2) + Math.pow(tile.getCenterY() - centerY, 2));
    }

    /**
     * Places every tile view at its Tile's coordinates, ignoring the bounds passed in.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (Tile tile : tileCalculator.getTiles().flatten()) {
            tile.getView().layout(tile.x, tile.y, tile.getRight(), tile.getBottom());
        }
    }

    /**
     * Measures only tile views that asked for layout, at exactly their tile size, and always
     * reports the enlarged view size regardless of the parent's specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (Tile tile : tileCalculator.getTiles().flatten()) {
            if (tile.getView().isLayoutRequested()) {
                int widthSpec = MeasureSpec.makeMeasureSpec(tile.width, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(tile.height, MeasureSpec.EXACTLY);
                tile.getView().measure(widthSpec, heightSpec);
            }
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Adds missing tile views as children. Each visible tile without an overview or pending
     * request shows empty content and, when preCacheNow is true, is marked pending and collected
     * into one request. A visible view that is not an L14TileView is cast to L13TileView, so each
     * tile view must be one of these two types; an L13 view's sub-tiles are checked as well.
     */
    private void updateTiles(ScreenTiles screenTiles, boolean preCacheNow) {
        List<Tile> addedTiles = screenTiles.flatten();
        List<TileView> newTiles = new LinkedList<TileView>();
        for (Tile tile : addedTiles) {
            View tileView = tile.getView();
            // Layout params are given only once, sized to the tile.
            if (tileView.getLayoutParams() == null) {
                tileView.setLayoutParams(new LayoutParams(tile.width, tile.height));
            }
            if (tileView.getParent() == null) {
                addView(tileView);
            }
            if (isTileVisible(tile)) {
                TileView tileViewInterface = (TileView) tileView;
                if (tileViewInterface instanceof L14TileView) {
                    L14TileView l14TileView = (L14TileView) tileViewInterface;
                    // The pending flag keeps a tile from being requested again while its earlier
                    // request is outstanding.
                    if (l14TileView.getDisplayOverview() == null && !l14TileView.hasPendingRequest()) {
                        l14TileView.setEmptyContentVisible(true);
                        if (preCacheNow) {
                            l14TileView.setHasPendingRequest(true);
                            newTiles.add(l14TileView);
                        }
                    }
                } else {
                    L13TileView l13TileView = (L13TileView) tileViewInterface;
                    if (l13TileView.getDisplayOverview() == null
                            && !l13TileView.hasPendingRequest()) {
                        if (preCacheNow) {
                            l13TileView.setHasPendingRequest(true);
                            newTiles.add(l13TileView);
                        }
                    }
                    // Sub-tiles are checked even when their parent already has an overview or a
                    // pending request.
                    for (TileView subTile : l13TileView.getSubTileViews()) {
                        if (subTile.getDisplayOverview() == null && !subTile.hasPendingRequest()) {
                            L14TileView l14TileView = (L14TileView) subTile;
                            l14TileView.setEmptyContentVisible(true);
                            if (preCacheNow) {
                                subTile.setHasPendingRequest(true);
                                newTiles.add(subTile);
                            }
                        }
                    }
                }
            }
        }
        if (!newTiles.isEmpty()) {
            requestOverviews(newTiles);
        }
    }

    /**
     * Sends one overview request for all given tile views, together with the device identifier and
     * current location. Results are applied per view through runWhenIdle so views change only when
     * the map is at rest; on failure the views just become requestable again.
     */
    private void requestOverviews(final List<TileView> tileViews) {
        List<com.lorrarex.doraemon.api.model.response.Tile> tiles = new LinkedList<com.lorrarex.doraemon.api.model.response.Tile>();
        for (TileView tileView : tileViews) {
            tiles.add(tileView.getTile());
        }
        LatLong latLong = DoraemonLocationManager.getInstance().getCurrentLocation();
        DataClient.getOverviews(new OverviewsRequest(UDIDUtils.getUDID(), tiles, latLong),
                new DataCallback<List<Overview>>() {
                    @Override
                    public void onSuccess(final List<Overview> overviews) {
                        try {
                            for (final TileView tileView : tileViews) {
                                if (tileView instanceof L13TileView) {
                                    final L13TileView l13TileView = (L13TileView) tileView;
                                    runWhenIdle(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (Overview overview : overviews) {
                                                // An L13 view takes the first overview whose tile
                                                // equals its own.
                                                if (overview.getTile().equals(tileView.getTile())) {
                                                    l13TileView.setDisplayOverview(overview);
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                } else if (tileView instanceof L14TileView) {
                                    runWhenIdle(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Picks which overview an L14 view shows: it collects
                                            // those for its tile and keeps the last one in
                                            // response order that has no region; without such an
                                            // overview the view is only made requestable again.
                                            L14TileView l14TileView = (L14TileView) tileView;
                                            List<Overview> overviewsOfThisTile = new LinkedList<Overview>();
                                            Overview oldestWithoutRegion = null;
                                            for (Overview overview : overviews) {
                                                if (overview.getRegion() != null) {
                                                    // Every overview with a region is registered,
                                                    // including ones for other tiles.
                                                    RegionUtils.registerOverview(overview);
                                                }
                                                if (overview.getTile().equals(l14TileView.getTile())) {
                                                    overviewsOfThisTile.add(overview);
                                                    if (overview.getRegion() == null) {
                                                        oldestWithoutRegion = overview;
                                                    }
                                                }
                                            }
                                            if (overviewsOfThisTile.isEmpty() || oldestWithoutRegion == null) {
                                                l14TileView.setHasPendingRequest(false);
                                            } else {
                                                l14TileView.setOverviewsInThisTile(overviewsOfThisTile);
                                                LatLong visitorLatLong = DoraemonLocationManager.getInstance().getCurrentLocation();
                                                Overview displayOverview;
                                                // Without a location, the first overview with a
                                                // region is shown.
                                                if (visitorLatLong == null) {
                                                    displayOverview = null;
                                                    for (Overview overview : overviewsOfThisTile) {
                                                        if (overview.getRegion() != null) {
                                                            displayOverview = overview;
                                                            break;
                                                        }
                                                    }
                                                } else if (MapUtils.isInSameTile(visitorLatLong,
                                                        oldestWithoutRegion.getTile().getLatLong(),
                                                        zoomType)) {
                                                    // When the visitor is in this tile, the first
                                                    // regioned overview is the default and a later one
                                                    // replaces it if its region contains the visitor;
                                                    // e.g. with regioned overviews A, B, C and the
                                                    // visitor in C, C is shown.
                                                    Overview visitorInWhichRegion = null;
                                                    for (Overview overview : overviewsOfThisTile) {
                                                        Region region = overview.getRegion();
                                                        if (region != null) {
                                                            if (visitorInWhichRegion == null) {
                                                                visitorInWhichRegion = overview;
                                                            } else if (region.isInRegion(visitorLatLong)) {
                                                                visitorInWhichRegion = overview;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    displayOverview = visitorInWhichRegion;
                                                } else {
                                                    // first overview that has a region
                                                    displayOverview = null;
                                                    for (Overview overview : overviewsOfThisTile) {
                                                        Region region = overview
                                                                .getRegion();
                                                        if (region != null) {
                                                            displayOverview = overview;
                                                            break;
                                                        }
                                                    }
                                                }
                                                // With no regioned choice, the region-less overview
                                                // is shown.
                                                if (displayOverview == null) {
                                                    displayOverview = oldestWithoutRegion;
                                                }
                                                l14TileView.setDisplayOverview(displayOverview);
                                            }
                                        }
                                    });
                                }
                            }
                        } finally {
                            // Pending flags are cleared right after the updates are scheduled,
                            // which may be before the deferred runnables run.
                            for (TileView tileView : tileViews) {
                                tileView.setHasPendingRequest(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(FailResponse failResponse) {
                        for (TileView tileView : tileViews) {
                            tileView.setHasPendingRequest(false);
                        }
                    }
                });

    }

    /**
     * Runs the task now if the map is still, otherwise rechecks every 200 ms until moving clears;
     * each waiting task polls in its own post.
     */
    private void runWhenIdle(final Runnable runnable) {
        if (moving) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (moving) {
                        postDelayed(this, 200);
                    } else {
                        runnable.run();
                    }
                }
            }, 200);
        } else {
            runnable.run();
        }
    }

    public boolean isTileVisible(Tile tile) {
        // The screen-sized window sits centered in the enlarged view; with view height 2112 and
        // screen 1920 it starts 96 px down. A tile counts as visible if it overlaps that window,
        // edges included.
        int screenPaddingTop = (viewHeight - screenHeight) / 2;
        int screenPaddingLeft = (viewWidth - screenWidth) / 2;
        return tile.y <= (screenHeight + screenPaddingTop) && tile.x <= (screenWidth + screenPaddingLeft)
                && tile.getBottom() >= screenPaddingTop && tile.getRight() >= screenPaddingLeft;
    }

    /**
     * Animates a shift of (fromX, fromY) pixels: touch is disabled until motion stops, the state
     * becomes FLING, and the scroller runs from the origin, so lastX and lastY must be reset
     * before stepping.
     */
    private void scrollTo(int fromX, int fromY, int duration, OnScrollToDestinationListener listener) {
        touchEnabled = false;
        if (scrollState != ScrollState.FLING) {
            scrollState = ScrollState.FLING;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, scrollState);
            }
        }
        lastX = 0;
        lastY = 0;
        scroller.startScroll(0, 0, fromX, fromY, duration);
        runScrollLoop(listener);
    }

    private int lastX;
    private int lastY;

    /**
     * Flings with no bounds in either direction; unlike scrollTo, touch stays enabled, so a new
     * down stops it.
     */
    private void fling(int xVelocity, int yVelocity) {
        lastX = 0;
        lastY = 0;
        scroller.fling(0, 0, xVelocity, yVelocity, -Integer.MAX_VALUE, Integer.MAX_VALUE,
                -Integer.MAX_VALUE, Integer.MAX_VALUE);
        runScrollLoop(null);
    }

    /**
     * Advances the scroller one step per post. While running it keeps moving set and asks the
     * listener whether to stop; when the scroller finishes it clears moving and calls the listener
     * with 0.
     */
    private void runScrollLoop(final OnScrollToDestinationListener listener) {
        long runLoopStartTime = System.currentTimeMillis();
        boolean nearDestination = false;
        if (computeScrollStep()) {
            setMoving(true);
            if (listener != null) {
                //判断是否到达目的地附近
                int distanceFromDestination = distance(scroller.getCurrX(), scroller.getCurrY(), scroller.getFinalX(),
                        scroller.getFinalY());
                nearDestination = listener.onNearDestination(distanceFromDestination);
            }
            if (!nearDestination) {
                // Elapsed time is nearly always under 1 ms, so the delay is 1 or 0.
                long runLoopDuration = Math.max(1 - (System.currentTimeMillis() - runLoopStartTime), 0);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runScrollLoop(listener);
                    }
                }, runLoopDuration);
            }
        } else {
            setMoving(false);
            if (listener != null) {
                listener.onNearDestination(0);
            }
        }
    }

    /**
     * Turns the scroller's absolute position into a delta since the last step and passes it
     * negated, since scrollBy negates again; e.g. positions 40 then 55 give a 15 px tile shift. At
     * the end a zero-length scrollBy still runs, which requests overviews for the resting
     * position.
     */
    private boolean computeScrollStep() {
        boolean result;
        if (scroller.computeScrollOffset()) {
            float dx = scroller.getCurrX() - lastX;
            lastX = scroller.getCurrX();
            float dy = scroller.getCurrY() - lastY;
            lastY = scroller.getCurrY();
            scrollBy(-dx, -dy);
            result = true;
        } else {
            scrollBy(0.0F, 0.0F);
            result = false;
        }
        return result;
    }

    /**
     * Returns the first child tile view whose tile lies in the same tile as latLong at the given
     * zoom, or null.
     */
    public TileView findTileView(LatLong latLong, ZoomType zoomType) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof TileView) {
                TileView tileView = (TileView) view;
                if (MapUtils.isInSameTile(tileView.getTile().getLatLong(), latLong, zoomType)) {
                    return tileView;
                }
            }
        }
        return null;
    }

    /**
     * Handles the touch stream: DOWN stops motion and returns true to receive the rest, a second
     * pointer switches to pinch mode, MOVE marks the map moving and UP stops it, each routed to
     * the gesture or scale detector according to pinching.
     */
    private class MapTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (touchEnabled) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        setMoving(false);
                        pinching = false;
                        if (scaleDetector != null) {
                            boolean onScale = scaleDetector.onTouchEvent(event);
                            boolean onScroll = gestureDetector.onTouchEvent(event);
                            // Both detectors always see the down event, because both calls run
                            // before the results are combined.
                            return onScroll || onScale;
                        } else {
                            gestureDetector.onTouchEvent(event);
                            return true;
                        }
                    }

                    case MotionEvent.ACTION_POINTER_1_DOWN:
                        pinching = true;
                        if (scaleDetector != null) {
                            return scaleDetector.onTouchEvent(event);
                        }
                        //$FALL-THROUGH$

                    case MotionEvent.ACTION_MOVE:
                        setMoving(true);
                        if (!pinching) {
                            return gestureDetector.onTouchEvent(event);
                        } else {
                            if (scaleDetector != null) {
                                return scaleDetector.onTouchEvent(event);
                            }
                        }
                        //$FALL-THROUGH$

                    case MotionEvent.ACTION_UP:
                        // Stopping here re-enables touch; a fling detected on this UP sets moving
                        // again through runScrollLoop.
                        setMoving(false);
                        if (!pinching) {
                            return gestureDetector.onTouchEvent(event);
                        } else {
                            if (scaleDetector != null) {
                                return scaleDetector.onTouchEvent(event);
                            }
                        }
                        //$FALL-THROUGH$

                    case MotionEvent.ACTION_POINTER_1_UP:
                        if (scaleDetector != null) {
                            return scaleDetector.onTouchEvent(event);
                        }
                }

            }
            return false;
        }
    }

    /**
     * Called with the remaining pixel distance on each scroll step; returning true stops further
     * steps. When the scroller finishes it is called once with 0 and its result is ignored.
     */
    interface OnScrollToDestinationListener {
        boolean onNearDestination(int distance);
    }

    /**
     * Per-view values for a zoom transition: centers in view pixels before and after packing, and
     * the starting scale.
     */
    public static class AnimationParam {
        public int startX;
        public int endX;
        public int startY;
        public int endY;
        public float scale;
    }

    /**
     * IDLE is set by the idle checker, FLING by flings and animated centering, TOUCH_SCROLL by
     * finger drags.
     */
    public enum ScrollState {
        IDLE, FLING, TOUCH_SCROLL
    }

    /**
     * onScrollStateChanged fires only on actual changes; onScrollPosition fires on every scrollBy
     * with the tile count from countTiles and the lat/long at the view center, which is null when
     * no tiles are loaded.
     */
    public interface OnScrollListener {

        void onScrollStateChanged(MapView mapView, ScrollState state);

        void onScrollPosition(MapView mapView, int zoomLevel, LatLong centerLatLong);
    }


    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * distanceX and distanceY are the movement since the previous call, positive when the
         * finger moves left or up, which scrollBy turns into the opposite tile shift so the map
         * follows the finger.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scrollState != ScrollState.TOUCH_SCROLL) {
                scrollState = ScrollState.TOUCH_SCROLL;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(MapView.this, scrollState);
                }
            }
            scrollBy(distanceX, distanceY);
            return true;
        }

        /**
         * Velocities are in pixels per second and start an unbounded fling in the finger's
         * direction.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (scrollState != ScrollState.FLING) {
                scrollState = ScrollState.FLING;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(MapView.this, scrollState);
                }
            }
            MapView.this.fling((int) velocityX, (int) velocityY);
            return true;
        }
    }
}
