/*
 * Shows a pannable map as a grid of tile views that ScreenTileCalculator positions, and turns
 * drags, flings and animated scrolls into tile shifts through dragBy. Each shift runs attachTiles,
 * which adds the tile views as children and, for tiles on screen, applies cached content or
 * overviews or asks DataClient for overviews in batches of two. A response is stored in
 * OverviewCache and then either applied to the waiting tiles once the map is still, or makes the
 * adapter notify its observer, which reattaches the recentered tiles. The shared flags moving,
 * touchEnabled and scrollState tie touch handling, the scroller loop and the idle polling
 * together. setup must run before any measure, layout or touch, because tileCalculator is only
 * created there.
 */
package com.lorrarex.doraemon.graphics.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorrarex.doraemon.api.model.response.TileProfile;
import com.lorrarex.doraemon.cache.OverviewCache;
import com.lorrarex.doraemon.cache.RegionMemoryStorage;
import com.lorrarex.doraemon.cache.TileContentCache;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.model.ScreenTiles;
import com.lorrarex.doraemon.graphics.model.Tile;
import com.lorrarex.doraemon.graphics.util.CustomNameTileUtils;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.graphics.util.ScreenTileCalculator;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A ViewGroup whose children are the tile views held by tileCalculator. Children are placed at the
 * tile coordinates in onLayout, not by their layout params.
 */
public class MapView extends ViewGroup {

    /**
     * Pixel distance at or below which an animated centering becomes one direct drag with no
     * animation.
     */
    private static final int POSITION_THRESHOLD_VERY_CLOSE = 10;
    /**
     * Target delay in milliseconds between scroll steps; checkScrollProgress subtracts the time a
     * step took, so a slow step is followed at once.
     */
    private static final long SCROLL_INTERVAL = 1L;
    /**
     * Both margins come from the same tile_margin dimension. They go to ScreenTileCalculator and
     * turn tile counts into pixels in moveToLatLong.
     */
    final private int tileMarginX;
    final private int tileMarginY;
    /**
     * Screen size is read once at construction. isTileVisible uses it to find the on-screen part
     * of the larger view.
     */
    final private int screenWidth = SystemUtils.getScreenWidth();
    final private int screenHeight = SystemUtils.getScreenHeight();
    /**
     * Set in setup to 110% of the screen; for example, a 1080-pixel-wide screen gives a view 1188
     * pixels wide.
     */
    int viewWidth;
    int viewHeight;
    /**
     * True while a finger drags or the scroller runs. It keeps idleChecker polling and makes
     * runWhenIdle wait.
     */
    boolean moving;
    /**
     * Cleared by animateScrollBy so touches are ignored during an animated scroll;
     * setMoving(false) sets it back.
     */
    boolean touchEnabled = true;
    ScrollState scrollState = ScrollState.IDLE;
    /**
     * Set by a second pointer going down and cleared on the first down; while set, moves go to
     * scaleDetector.
     */
    boolean multiTouch;
    MapAdapter mapAdapter;
    GestureDetector gestureDetector;
    /**
     * Stays null until setOnMapScaleListener is called, so every use checks for null.
     */
    ScaleGestureDetector scaleDetector;
    ScreenTileCalculator tileCalculator;
    Scroller scroller;
    OnScrollListener scrollListener;
    private ZoomType zoomType;
    /**
     * Finger position at the last down; onInterceptTouchEvent measures movement from here.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Scroller position at the previous step. The scroller always starts at (0,0), so current
     * minus last gives the pixel delta of one step.
     */
    private int lastScrollX;
    private int lastScrollY;
    /**
     * Polls every 20 ms while moving. Once moving is false, it reports IDLE to the listener, but
     * only if the state was not IDLE already, so each stop is reported once.
     */
    private final Runnable idleChecker = new Runnable() {
        @Override
        public void run() {
            if (moving) {
                postDelayed(this, 20);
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
     * Reads the margins, registers custom-name tiles and creates the scroller and gesture
     * detector. The touch listener sends single-pointer events to gestureDetector and, after a
     * second pointer goes down, to scaleDetector when one is set.
     */
    public MapView(Context context) {
        super(context);
        tileMarginX = (int) getResources().getDimension(R.dimen.tile_margin);
        tileMarginY = (int) getResources().getDimension(R.dimen.tile_margin);
        CustomNameTileUtils.register();
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While an animated scroll runs, the map ignores touches.
                if (!touchEnabled) {
                    return false;
                }
                // ACTION_MASK removes the pointer index bits, so pointer down and up events match
                // their cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // A new down clears moving; if moving was true, setMoving also sets
                        // touchEnabled again.
                        setMoving(false);
                        multiTouch = false;
                        if (scaleDetector != null) {
                            // Both detectors see the down, so either can start a gesture, and the
                            // event is consumed if either of them claims it.
                            boolean scaleRet = scaleDetector.onTouchEvent(event);
                            boolean gestureRet = gestureDetector.onTouchEvent(event);
                            return gestureRet || scaleRet;
                        } else {
                            gestureDetector.onTouchEvent(event);
                            return true;
                        }
                    // After a second finger goes down, the scale detector handles the events; with
                    // no scale detector, the case falls into the move handling.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        multiTouch = true;
                        if (scaleDetector != null) {
                            return scaleDetector.onTouchEvent(event);
                        }
                        // fall through
                    case MotionEvent.ACTION_MOVE:
                        // Each move marks the map as moving, which starts idleChecker polling.
                        setMoving(true);
                        if (!multiTouch) {
                            return gestureDetector.onTouchEvent(event);
                        } else if (scaleDetector != null) {
                            return scaleDetector.onTouchEvent(event);
                        }
                        // fall through
                    case MotionEvent.ACTION_UP:
                        // The gesture detector must see the up to detect a fling; in multi-touch
                        // without a scale detector the case breaks and returns false.
                        setMoving(false);
                        if (!multiTouch) {
                            return gestureDetector.onTouchEvent(event);
                        } else if (scaleDetector != null) {
                            return scaleDetector.onTouchEvent(event);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setMoving(false);
                        return false;
                    default:
                        return false;
                }
                // Reached from a pointer up, and from an up in multi-touch without a scale
                // detector.
                if (scaleDetector != null) {
                    return scaleDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    /**
     * Same margin, scroller, detector and touch routing setup as the one-argument constructor,
     * with attributes passed to the superclass.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tileMarginX = (int) getResources().getDimension(R.dimen.tile_margin);
        tileMarginY = (int) getResources().getDimension(R.dimen.tile_margin);
        CustomNameTileUtils.register();
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!touchEnabled) {
                    return false;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        setMoving(false);
                        multiTouch = false;
                        if (scaleDetector != null) {
                            boolean scaleRet = scaleDetector.onTouchEvent(event);
                            boolean gestureRet = gestureDetector.onTouchEvent(event);
                            return gestureRet || scaleRet;
                        } else {
                            gestureDetector.onTouchEvent(event);
                            return true;
                        }
                    case MotionEvent.ACTION_POINTER_DOWN:
                        multiTouch = true;
                        if (scaleDetector != null) {
                            return scaleDetector.onTouchEvent(event);
                        }
                        // fall through
                    case MotionEvent.ACTION_MOVE:
                        setMoving(true);
                        if (!multiTouch) {
                            return gestureDetector.onTouchEvent(event);
                        } else if (scaleDetector != null) {
                            return scaleDetector.onTouchEvent(event);
                        }
                        // fall through
                    case MotionEvent.ACTION_UP:
                        setMoving(false);
                        if (!multiTouch) {
                            return gestureDetector.onTouchEvent(event);
                        } else if (scaleDetector != null) {
                            return scaleDetector.onTouchEvent(event);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setMoving(false);
                        return false;
                    default:
                        return false;
                }
                if (scaleDetector != null) {
                    return scaleDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    /**
     * Same setup and touch routing as the other constructors, with a default style passed to the
     * superclass.
     */
    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tileMarginX = (int) getResources().getDimension(R.dimen.tile_margin);
        tileMarginY = (int) getResources().getDimension(R.dimen.tile_margin);
        CustomNameTileUtils.register();
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!touchEnabled) {
                    return false;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        setMoving(false);
                        multiTouch = false;
                        if (scaleDetector != null) {
                            boolean scaleRet = scaleDetector.onTouchEvent(event);
                            boolean gestureRet = gestureDetector.onTouchEvent(event);
                            return gestureRet || scaleRet;
                        } else {
                            gestureDetector.onTouchEvent(event);
                            return true;
                        }
                    case MotionEvent.ACTION_POINTER_DOWN:
                        multiTouch = true;
                        if (scaleDetector != null) {
                            return scaleDetector.onTouchEvent(event);
                        }
                        // fall through
                    case MotionEvent.ACTION_MOVE:
                        setMoving(true);
                        if (!multiTouch) {
                            return gestureDetector.onTouchEvent(event);
                        } else if (scaleDetector != null) {
                            return scaleDetector.onTouchEvent(event);
                        }
                        // fall through
                    case MotionEvent.ACTION_UP:
                        setMoving(false);
                        if (!multiTouch) {
                            return gestureDetector.onTouchEvent(event);
                        } else if (scaleDetector != null) {
                            return scaleDetector.onTouchEvent(event);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setMoving(false);
                        return false;
                    default:
                        return false;
                }
                if (scaleDetector != null) {
                    return scaleDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    /**
     * Each call replaces the scale detector with a new one built around the given listener.
     */
    public void setOnMapScaleListener(ScaleGestureDetector.OnScaleGestureListener l) {
        scaleDetector = new ScaleGestureDetector(getContext(), l);
    }

    /**
     * Children such as tile views get taps, but once the finger moves more than 20 pixels on
     * either axis from the down point, the map takes the gesture. For example, a down at (100,100)
     * and a move to (125,105) give dx 25, so the event is intercepted and later events go to the
     * touch listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setMoving(false);
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                // Stops any running fling or animation so the finger holds the map in place.
                scroller.forceFinished(true);
                multiTouch = false;
                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(ev);
                }
                // Feeding the down here gives the detectors a starting event even if a child
                // consumes the down.
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                // With no scale detector this case falls through to the move distance check.
                if (scaleDetector != null) {
                    return scaleDetector.onTouchEvent(ev);
                }
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - lastTouchX) > 20 || Math.abs(ev.getY() - lastTouchY) > 20) {
                    return true;
                } else {
                    break;
                }
            // Up and cancel end moving and are never intercepted.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setMoving(false);
        }
        return false;
    }

    public MapAdapter getMapAdapter() {
        return mapAdapter;
    }

    /**
     * Must be called before the view is measured, laid out or touched. The layout params must be
     * RelativeLayout.LayoutParams, or the cast throws. The view is 110% of the screen and centered
     * with negative margins: for a 1080-pixel screen the view is 1188 wide, with leftMargin (1080
     * - 1188) / 2 = -54. The data observer reattaches the recentered tiles with requests enabled.
     */
    public void setup(MapAdapter mapAdapter, ZoomType zoomType, LatLong defaultCenter) {
        this.mapAdapter = mapAdapter;
        mapAdapter.setDataSetObserver(new MapAdapter.DataSetObserver() {
            @Override
            public void onChanged() {
                attachTiles(tileCalculator.recenter(), true);
            }
        });
        this.zoomType = zoomType;
        viewWidth = (int) (SystemUtils.getScreenWidth() * 1.1f);
        viewHeight = (int) (SystemUtils.getScreenHeight() * 1.1f);
        tileCalculator = new ScreenTileCalculator(viewWidth, viewHeight, tileMarginX, tileMarginY, mapAdapter, MapUtils.getTileSize(zoomType));
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) getLayoutParams());
        params.leftMargin = (screenWidth - viewWidth) / 2;
        params.topMargin = (screenHeight - viewHeight) / 2;
        params.width = viewWidth;
        params.height = viewHeight;
        // Centers the default location at the middle of the view without animation.
        scrollToCenter(new LatLong(defaultCenter.latitude, defaultCenter.longitude), viewWidth / 2, viewHeight / 2, false, null);
    }

    /**
     * Offsets follow GestureDetector's distance sign, where positive means the finger moved left
     * or up, so they are negated before shifting the tiles.
     */
    private void dragBy(float offsetX, float offsetY) {
        setMoving(true);
        ScreenTiles tiles = tileCalculator.shiftTiles(-(int) offsetX, -(int) offsetY);
        int distance = distanceBetween((int) offsetX, (int) offsetY, 0, 0);
        // Small steps pass needsAnimation true, which lets attachTiles queue overview requests;
        // larger steps only show what is cached. For a view whose smaller side is 1188, the limit
        // is 23 pixels, so a 10-pixel step makes requests and a 40-pixel step does not.
        if (distance < Math.min(viewWidth, viewHeight) / 50) {
            attachTiles(tiles, true);
        } else {
            attachTiles(tiles, false);
        }
        if (scrollListener != null) {
            // Reports the tile count and the lat/long at the view center, which is null when there
            // are no tiles.
            scrollListener.onScrollPosition(this, tileCalculator.getTiles().countTiles(), screenToLatLong(viewWidth / 2, viewHeight / 2));
        }
    }

    /**
     * Acts only on a change of value. Turning on schedules idleChecker, and turning off sets
     * touchEnabled again; idleChecker then reports IDLE on its next run.
     */
    final void setMoving(boolean moving) {
        if (this.moving != moving) {
            this.moving = moving;
            if (this.moving) {
                postDelayed(idleChecker, 20);
            } else {
                touchEnabled = true;
            }
        }
    }

    public void scrollToCenter(LatLong dest, int centerX, int centerY, boolean needsAnimation, ScrollToTileCenterCallback callback) {
        // Remove previous animation
        scroller.forceFinished(true);
        // scroll
        moveToLatLong(dest, centerX, centerY, needsAnimation, callback);
    }

    /**
     * Targets the center of the tile that contains dest. Without animation, or when the screen
     * maps to no lat/long, it loads tiles around that center at (centerX, centerY) and calls back
     * at once. With animation, if the tile is on screen it scrolls that tile's center to the
     * point; otherwise it estimates a pixel offset from the lat/long difference and scrolls,
     * calling itself again once close.
     */
    final void moveToLatLong(final LatLong dest,
                             final int centerX, final int centerY, final boolean needsAnimation, final ScrollToTileCenterCallback callback) {
        final LatLong tileCenter = MapUtils.getTileCenter(dest, zoomType);
        if (needsAnimation) {
            final LatLong currentCenter = screenToLatLong(centerX, centerY);
            if (currentCenter != null) {
                if (currentCenter == null) {
                    attachTiles(tileCalculator.loadTilesAt(centerX, centerY, tileCenter), true);
                    if (callback != null) {
                        callback.onCentered(dest, centerX, centerY);
                    }
                    return;
                }
                // Looks for the on-screen tile that contains dest.
                Tile tile = tileCalculator.getTiles().findTile(dest);
                if (tile != null) {
                    int distance = distanceBetween(centerX, centerY, tile.getCenterX(), tile.getCenterY());
                    // Within 10 pixels the tile is snapped into place with one drag and no
                    // animation.
                    if (distance <= POSITION_THRESHOLD_VERY_CLOSE) {
                        dragBy(tile.getCenterX() - centerX, tile.getCenterY() - centerY);
                        setMoving(false);
                        if (callback != null) {
                            callback.onCentered(dest, centerX, centerY);
                        }
                        return;
                    }
                    // Duration grows with distance but stays bounded: atan(d/8000) * 2/π * 1000
                    // lies between 0 and 1000, plus 500. For example, d = 8000 gives atan(1) =
                    // π/4, so the duration is 500 + 500 = 1000 ms.
                    int duration = (int) (Math.atan(distance / 8000.0) * 1000 / Math.PI * 2) + 500;
                    // The offset is the target point minus the tile center, so the scroll carries
                    // the tile center onto (centerX, centerY).
                    animateScrollBy(centerX - tile.getCenterX(), centerY - tile.getCenterY(), duration, new OnScrollToDestinationListener() {
                        @Override
                        public boolean onScrollDone(int distanceToCenter) {
                            // checkScrollProgress passes 0 once the scroll ends, and the callback
                            // fires only then.
                            if (distanceToCenter == 0) {
                                if (callback != null) {
                                    callback.onCentered(dest, centerX, centerY);
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                } else {
                    // Latitude grows upward while y grows downward, so dy keeps the sign of the
                    // latitude change and dx is negated. For example, with 200-pixel tiles,
                    // 10-pixel margins and a target 2 tiles east and 1 north, dx = -420 and dy =
                    // 210.
                    double latDiff = tileCenter.latitude - currentCenter.latitude;
                    double lngDiff = tileCenter.longitude - currentCenter.longitude;
                    LatLong tileSize = MapUtils.getTileSize(zoomType);
                    double tilesY = latDiff / tileSize.latitude;
                    double tilesX = lngDiff / tileSize.longitude;
                    // The size the adapter reports for position 0 is used as the size of every
                    // tile.
                    MapAdapter.Size size = mapAdapter.getSize(0, null);
                    int dx = -(int) (tilesX * (size.width + tileMarginX));
                    int dy = (int) (tilesY * (size.height + tileMarginY));
                    double distance = Math.sqrt(dx * (double) dx + dy * (double) dy);
                    // Same bounded curve as above, but with a 10000 divisor, so long jumps take
                    // between 500 and 1500 ms.
                    int duration = (int) (Math.atan(distance / 10000.0) * 1000 / Math.PI * 2) + 500;
                    animateScrollBy(dx, dy, duration, new OnScrollToDestinationListener() {
                        @Override
                        public boolean onScrollDone(int distance) {
                            // Once within half the smaller view side, the scroll stops and the
                            // method runs again; the target tile is then expected on screen, so
                            // the findTile branch does the final approach.
                            if (distance < Math.min(viewWidth, viewHeight) / 2) {
                                scroller.forceFinished(true);
                                moveToLatLong(dest, centerX, centerY, needsAnimation, callback);
                                return true;
                            }
                            return false;
                        }
                    });
                }
            } else {
                // No tiles are on screen to measure from, so the target is loaded directly.
                attachTiles(tileCalculator.loadTilesAt(centerX, centerY, tileCenter), true);
                if (callback != null) {
                    callback.onCentered(dest, centerX, centerY);
                }
            }
        } else {
            attachTiles(tileCalculator.loadTilesAt(centerX, centerY, tileCenter), true);
            if (callback != null) {
                callback.onCentered(dest, centerX, centerY);
            }
        }
    }

    /**
     * Euclidean distance, truncated to an int.
     */
    private static int distanceBetween(int x1, int y1, int x2, int y2) {
        return (int) (Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)));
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
     * Maps a view point to lat/long by linear interpolation and returns null when there are no
     * tiles. With a tile under the point, its edges match its longitude and latitude spans, with
     * latitude falling from top to bottom. For example, for a tile spanning x 0 to 200 and
     * longitude 10 to 12, x = 50 gives 10 + 50 * 2 / 200 = 10.5. Otherwise the centers of two
     * chosen tiles serve as the reference points.
     */
    public LatLong screenToLatLong(int x, int y) {
        if (tileCalculator.getTiles().flatten().isEmpty()) {
            return null;
        }
        Tile tile = tileCalculator.getTiles().findTileAt(x, y);

        int left;
        int right;
        int top;
        int bottom;
        double longitudeAt0;
        double longitudeAt1;
        double latitudeAt0;
        double latitudeAt1;

        if (tile != null) {
            left = tile.x;
            right = tile.getRight();
            top = tile.y;
            bottom = tile.getBottom();
            longitudeAt0 = tile.getLongitude() - tile.longitudeSpan / 2.0;
            longitudeAt1 = tile.getLongitude() + tile.longitudeSpan / 2.0;
            latitudeAt0 = tile.getLatitude() + tile.latitudeSpan / 2.0;
            latitudeAt1 = tile.getLatitude() - tile.latitudeSpan / 2.0;
        } else {
            // No tile under the point: use the centers of two corner tiles as reference points
            Tile first = null;
            Tile last = null;
            for (Tile t : tileCalculator.getTiles().flatten()) {
                if (first == null) {
                    first = t;
                } else if (!(t.getLatitude() > first.getLatitude() || t.getLongitude() < first.getLongitude())) {
                    first = t;
                }
                if (last == null || (t.getLatitude() >= last.getLatitude() && t.getLongitude() <= last.getLongitude())) {
                    last = t;
                }
            }
            left = first.getCenterX();
            right = last.getCenterX();
            top = first.getCenterY();
            bottom = last.getCenterY();
            longitudeAt0 = first.getLongitude();
            longitudeAt1 = last.getLongitude();
            latitudeAt0 = first.getLatitude();
            latitudeAt1 = last.getLatitude();
        }
        // Latitude runs from latitudeAt0 at the top reference to latitudeAt1 at the bottom one;
        // longitude runs the same way from left to right.
        double latitude = latitudeAt0 + (y - top) * (latitudeAt1 - latitudeAt0) / (bottom - top);
        double longitude = longitudeAt0 + (x - left) * (longitudeAt1 - longitudeAt0) / (right - left);
        return new LatLong(latitude, longitude);
    }

    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public ScrollState getScrollState() {
        return scrollState;
    }

    /**
     * Works on a copy, so the real tile positions stay as they are. Each tile is scaled around its
     * own center; for example, x = 0 and width 200 at scale 0.5 become x = 50 and width 100.
     * Strips are then packed sideways toward left and each strip vertically toward top, closing
     * the gaps the shrink opened. The result maps each tile view to its start and end centers.
     */
    public Map<View, AnimationParam> prepareAnimation(int left, int top, float scale) {
        HashMap<View, AnimationParam> animations = new HashMap<View, AnimationParam>();
        ScreenTiles tiles = tileCalculator.getTiles().copy();
        for (List<Tile> tileRow : tiles.getRows()) {
            for (Tile tile : tileRow) {
                tile.y = (int) (tile.y + tile.height * (1.0f - scale) / 2);
                tile.x = (int) (tile.x + tile.width * (1.0f - scale) / 2);
                tile.width = (int) (tile.width * scale);
                tile.height = (int) (tile.height * scale);
            }
        }
        animateRows(tiles, left, animations, scale);
        animateColumns(tiles, top, animations);
        return animations;
    }

    /**
     * Each inner list is treated as a strip of tiles sharing one x range, in left-to-right order.
     * The anchor is the first strip whose right edge reaches left. Strips from the anchor leftward
     * move right to touch their right neighbour, and strips after it move left to touch their left
     * neighbour; strips that already overlap stay put. This must run before animateColumns,
     * because it creates the map entries that method reads.
     */
    private void animateRows(ScreenTiles tiles, int left, Map<View, AnimationParam> animations, float scale) {
        List<List<Tile>> tileRows = tiles.getRows();
        int centerRowIndex = 0;
        for (List<Tile> tileRow : tileRows) {
            if (tileRow.get(0).getRight() < left) {
                centerRowIndex++;
            } else {
                break;
            }
        }

        int oldTileRight = left;
        int oldTileLeft = left;
        // oldTileLeft is the left edge of the strip just placed, starting at left.
        for (int i = centerRowIndex; i >= 0; i--) {
            List<Tile> tileRow = tileRows.get(i);
            Tile firstTile = tileRow.get(0);
            // A gap exists: the strip moves right by its width. For example, with oldTileLeft 300
            // and a strip ending at 280, every tile moves 20 pixels right.
            if (firstTile.getRight() < oldTileLeft) {
                int offsetX = oldTileLeft - firstTile.getRight();
                for (Tile tile : tileRow) {
                    // Calculate start and end position
                    AnimationParam param = animations.get(tile.getView());
                    if (param == null) {
                        param = new AnimationParam();
                        param.scale = scale;
                        animations.put(tile.getView(), param);
                    }
                    param.startX = tile.getCenterX();
                    tile.x += offsetX;
                    param.endX = tile.getCenterX();
                }
            } else {
                // A strip that already touches keeps its place, and its right edge becomes the
                // start for the rightward pass.
                oldTileRight = firstTile.getRight();
                for (Tile tile : tileRow) {
                    // Calculate start and end position
                    AnimationParam param = animations.get(tile.getView());
                    if (param == null) {
                        param = new AnimationParam();
                        param.scale = scale;
                        animations.put(tile.getView(), param);
                    }
                    param.startX = tile.getCenterX();
                    param.endX = tile.getCenterX();
                }
            }
            oldTileLeft = firstTile.x;
        }
        // For example, with oldTileRight 500 and a strip starting at 520, offsetX is -20 and the
        // strip moves left to touch.
        for (int i = centerRowIndex + 1; i < tileRows.size(); i++) {
            List<Tile> tileRow = tileRows.get(i);
            Tile firstTile = tileRow.get(0);
            if (firstTile.x > oldTileRight) {
                int offsetX = oldTileRight - firstTile.x;
                for (Tile tile : tileRow) {
                    // Calculate start and end position
                    AnimationParam param = animations.get(tile.getView());
                    if (param == null) {
                        param = new AnimationParam();
                        param.scale = scale;
                        animations.put(tile.getView(), param);
                    }
                    param.startX = tile.getCenterX();
                    tile.x += offsetX;
                    param.endX = tile.getCenterX();
                }
            }
            // Read after any shift, so the next strip packs against the new position.
            oldTileRight = firstTile.getRight();
        }
    }

    /**
     * Packs each strip vertically toward top in the same way: tiles from the anchor upward move
     * down to touch the tile below, and tiles after it move up. It reads the params animateRows
     * created without a null check, so every tile view must already have an entry.
     */
    private void animateColumns(ScreenTiles tiles, int top, Map<View, AnimationParam> animations) {
        for (List<Tile> tileColumn : tiles.getRows()) {
            int centerColumnIndex = 0;
            for (Tile tile : tileColumn) {
                if (tile.getBottom() < top) {
                    centerColumnIndex++;
                } else {
                    break;
                }
            }
            int oldTileBottom = top;
            int oldTileTop = top;
            for (int i = centerColumnIndex; i >= 0; i--) {
                Tile tile = tileColumn.get(i);
                AnimationParam param = animations.get(tile.getView());
                param.startY = tile.getCenterY();
                if (tile.getBottom() < oldTileTop) {
                    int offsetY = oldTileTop - tile.getBottom();
                    tile.y += offsetY;
                } else {
                    oldTileBottom = tile.getBottom();
                }
                param.endY = tile.getCenterY();
                oldTileTop = tile.y;
            }
            for (int i = centerColumnIndex + 1; i < tileColumn.size(); i++) {
                Tile tile = tileColumn.get(i);
                AnimationParam param = animations.get(tile.getView());
                param.startY = tile.getCenterY();
                if (tile.y > oldTileBottom) {
                    int offsetY = oldTileBottom - tile.y;
                    tile.y += offsetY;
                }
                param.endY = tile.getCenterY();
                oldTileBottom = tile.getBottom();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (Tile tile : tileCalculator.getTiles().flatten()) {
            View view = tile.getView();
            view.layout(tile.x, tile.y, tile.getRight(), tile.getBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (Tile tile : tileCalculator.getTiles().flatten()) {
            if (tile.getView().isLayoutRequested()) {
                final int tileWidth = View.MeasureSpec.makeMeasureSpec(tile.width, View.MeasureSpec.EXACTLY);
                final int tileHeight = MeasureSpec.makeMeasureSpec(tile.height, MeasureSpec.EXACTLY);
                tile.getView().measure(tileWidth, tileHeight);
            }
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Views are added only if they have no parent, so repeated calls do not add them twice. Only
     * visible tiles are processed, in batches of two. A batch closes after its second tile or when
     * the tile is the last visible one in the list. With 5 tiles, all visible, the batches are {0,1}, {2,3}
     * and {4}, each getting one cache lookup and one request.
     */
    void attachTiles(ScreenTiles tiles, final boolean needsAnimation) {
        List<Tile> tileCollection = tiles.flatten();
        final int total = countVisibleTiles(tileCollection);
        int count = 0;
        List<TileView> needRequest = null;
        List<SingleTileView> toShowContent = null;
        for (final Tile tile : tileCollection) {
            View view = tile.getView();
            // A view gets layout params of its tile size the first time it is seen; these are not
            // updated here later.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(tile.width, tile.height));
            }
            if (view.getParent() == null) {
                addView(view);
            }
            // Tiles outside the screen area are attached but get no content lookup or request.
            if (isTileVisible(tile)) {
                TileView tileView = (TileView) view;
                // Visible tiles are handled in batches of two
                if ((count % 2) == 0) {
                    // Fresh lists for each batch, so each lookup and each request covers at most
                    // two visible tiles.
                    needRequest = new LinkedList<TileView>();
                    toShowContent = new LinkedList<SingleTileView>();
                }
                collectTiles(tileView, needsAnimation, needRequest, toShowContent);
                if (((count % 2) == 1) || (count == (total - 1))) {
                    if (!toShowContent.isEmpty()) {
                        cacheTileContents(toShowContent);
                    }
                    if (!needRequest.isEmpty()) {
                        requestOverviews(needRequest);
                    }
                }
                count++;
            }
        }
    }

    /**
     * Uses the same visibility rule as attachTiles, so the last batch closes even when it holds a
     * single tile.
     */
    private int countVisibleTiles(List<Tile> tiles) {
        int visible = 0;
        for (Tile tile : tiles) {
            if (isTileVisible(tile)) {
                visible++;
            }
        }
        return visible;
    }

    /**
     * A single tile is queued only if it shows no overview, has no request pending and has no
     * cached overview; because of short-circuiting, hasOverview, which applies cached overviews,
     * runs only after the first two checks pass. Tiles that pass get a content lookup, and a
     * request only when needsAnimation is true. A composite may be requested itself and always
     * recurses into its sub-tiles.
     */
    private void collectTiles(TileView tileView, boolean needsAnimation, List<TileView> needRequest,
                              List<SingleTileView> toShowContent) {
        if (tileView instanceof SingleTileView) {
            SingleTileView singleTileView = (SingleTileView) tileView;
            if (singleTileView.getDisplayOverview() == null && !singleTileView.hasPendingRequest() && !hasOverview(tileView)) {
                // Only tiles that show no content yet get a content cache lookup.
                if (!singleTileView.hasContent() && !singleTileView.hasPendingRequest()) {
                    toShowContent.add(singleTileView);
                }
                if (needsAnimation) {
                    needRequest.add(singleTileView);
                }
            }
        } else if (tileView instanceof CompositeBaseTileView) {
            CompositeBaseTileView compositeTileView = ((CompositeBaseTileView) tileView);
            if (compositeTileView.getDisplayOverview() == null && !compositeTileView.hasPendingRequest() && !hasOverview(compositeTileView) && needsAnimation) {
                needRequest.add(compositeTileView);
            }
            for (TileView subView : compositeTileView.getSubTileViews()) {
                collectTiles(subView, needsAnimation, needRequest, toShowContent);
            }
        }
    }

    /**
     * Applies the cached overviews to the view as a side effect; returns true only if they were
     * applied, which needs one with no region.
     */
    private boolean hasOverview(TileView tileView) {
        List<Overview> overviews = OverviewCache.getInstance().getOverviews(tileView.getTile());
        return overviews != null ? applyOverviews(tileView, overviews) : false;
    }

    /**
     * Scans until it has seen both an overview with no region and one with a region; the
     * region-less one is displayed. For example, [A with region, B without] sets upper to A and
     * display to B, then stops. It returns false and leaves the view unchanged when no region-less
     * overview exists. The upper one is shown on the parent only when its profile display is
     * UPPER_WHOLE and the parent is an L13CompositeTileView.
     */
    boolean applyOverviews(TileView tileView, List<Overview> overviews) {
        Overview upperOverview = null;
        Overview overview = null;
        for (Overview o : overviews) {
            if (o.getRegion() == null) {
                overview = o;
            } else {
                upperOverview = o;
            }
            if (overview != null && upperOverview != null) {
                break;
            }
        }
        if (overview == null) {
            return false;
        }
        tileView.setDisplayOverview(overview);
        if (upperOverview != null && upperOverview.getProfile().getDisplay() == TileProfile.Display.UPPER_WHOLE && tileView.getParent() instanceof L13CompositeTileView) {
            ((L13CompositeTileView) tileView.getParent()).showSpecialTile(upperOverview);
        }
        return true;
    }

    /**
     * Keyed by the response tile, so several views for the same tile reduce to the last one before
     * the cache applies content.
     */
    private void cacheTileContents(List<SingleTileView> l) {
        final Map<com.lorrarex.doraemon.api.model.response.Tile, SingleTileView> tileMap =
                new HashMap<com.lorrarex.doraemon.api.model.response.Tile, SingleTileView>();
        for (TileView tileView : l) {
            tileMap.put(tileView.getTile(), (SingleTileView) tileView);
        }
        if (!tileMap.isEmpty()) {
            TileContentCache.getInstance().applyTo(tileMap.values());
        }
    }

    /**
     * Marks each view as pending; single tiles show empty content first. One request then goes out
     * with the device id, the tile set and the current location. tileViewMap records each view's
     * tile at request time, so a view that shows a different tile when the response arrives is
     * skipped. On failure the pending flag is cleared for all views.
     */
    private void requestOverviews(final List<TileView> l) {
        // The set drops duplicate tiles from the request.
        Set<com.lorrarex.doraemon.api.model.response.Tile> tiles = new HashSet<com.lorrarex.doraemon.api.model.response.Tile>();
        for (TileView tileView : l) {
            if (tileView instanceof SingleTileView) {
                ((SingleTileView) tileView).showEmptyContent(true);
            }
            tileView.setHasPendingRequest(true);
            tiles.add(tileView.getTile());
        }
        LatLong location = DoraemonLocationManager.getInstance().getCurrentLocation();
        final Map<TileView, com.lorrarex.doraemon.api.model.response.Tile> tileViewMap =
                new HashMap<TileView, com.lorrarex.doraemon.api.model.response.Tile>();
        for (TileView view : l) {
            tileViewMap.put(view, view.getTile());
        }
        DataClient.getOverviews(new OverviewsRequest(UDIDUtils.getUDID(), tiles, location), new DataCallback<List<Overview>>() {
            @Override
            public void onSuccess(final List<Overview> results) {
                final Map<com.lorrarex.doraemon.api.model.response.Tile, List<Overview>> tileMap =
                        new HashMap<com.lorrarex.doraemon.api.model.response.Tile, List<Overview>>();
                boolean changed = false;
                // changed turns true when region storage or the custom-name tiles gain something,
                // and that triggers a full redraw in place of per-view updates.
                changed |= RegionMemoryStorage.getInstance().addOverviews(results);
                for (Overview overview : results) {
                    if (!TextUtils.isEmpty(overview.getCustomName())) {
                        changed |= CustomNameTileUtils.addOverview(overview);
                    }
                    // Groups the results by tile for the cache.
                    List<Overview> list = tileMap.get(overview.getTile());
                    if (list == null) {
                        list = new LinkedList<Overview>();
                        tileMap.put(overview.getTile(), list);
                    }
                    list.add(overview);
                }
                // Cached first, so the next attachTiles can find the overviews through
                // hasOverview.
                OverviewCache.getInstance().putOverviews(tileMap);
                if (changed) {
                    // Pending flags are cleared before the redraw, so collectTiles in the reattach
                    // gets past the pending check and reaches the cached overviews.
                    for (Map.Entry<TileView, com.lorrarex.doraemon.api.model.response.Tile> entry : tileViewMap.entrySet()) {
                        if (entry.getValue().equals(entry.getKey().getTile())) {
                            entry.getKey().setHasPendingRequest(false);
                        }
                    }
                    // Force every tile to be redrawn
                    mapAdapter.notifyDataSetChanged();
                } else {
                    // Without a global change, the overviews are applied only once the map is
                    // still.
                    runWhenIdle(new Runnable() {
                        @Override
                        public void run() {
                            // Apply overviews to tiles on screen
                            for (Map.Entry<TileView, com.lorrarex.doraemon.api.model.response.Tile> entry : tileViewMap.entrySet()) {
                                if (entry.getValue().equals(entry.getKey().getTile())) {
                                    List<Overview> results = tileMap.get(entry.getValue());
                                    if (results != null && !results.isEmpty()) {
                                        applyOverviews(entry.getKey(), results);
                                    }
                                    entry.getKey().setHasPendingRequest(false);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(FailResponse error) {
                for (TileView view : l) {
                    view.setHasPendingRequest(false);
                }
            }
        });
    }

    /**
     * Runs the task at once if the map is not moving; otherwise it checks every 50 ms through
     * postDelayed and runs the task when moving turns false.
     */
    void runWhenIdle(final Runnable runnable) {
        if (moving) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (moving) {
                        postDelayed(this, 50);
                    } else {
                        runnable.run();
                    }
                }
            }, 50);
        } else {
            runnable.run();
        }
    }

    /**
     * The screen area sits inside the larger view, offset by half the extra size. For example, a
     * 1920-pixel screen and a 2112-pixel view give marginY 96. A tile overlapping y 96 to 2016
     * counts as visible, so a tile ending at 90 does not and one starting at 2016 does.
     */
    public boolean isTileVisible(Tile tile) {
        int marginY = (viewHeight - screenHeight) / 2;
        int marginX = (viewWidth - screenWidth) / 2;
        return tile.y <= (screenHeight + marginY)
                && tile.x <= (screenWidth + marginX)
                && tile.getBottom() >= marginY
                && tile.getRight() >= marginX;
    }

    /**
     * Disables touch until the scroll ends, when setMoving(false) turns it back on, and reports
     * FLING. The scroller starts at the origin, so its current position is the offset covered so
     * far.
     */
    private void animateScrollBy(int offsetX, int offsetY, int duration, OnScrollToDestinationListener l) {
        touchEnabled = false;
        if (scrollState != ScrollState.FLING) {
            scrollState = ScrollState.FLING;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(MapView.this, scrollState);
            }
        }
        lastScrollX = 0;
        lastScrollY = 0;
        scroller.startScroll(0, 0, offsetX, offsetY, duration);
        checkScrollProgress(l);
    }

    /**
     * An unbounded fling from the origin with no completion listener; touch stays enabled, so a
     * new down stops it through forceFinished.
     */
    private void flingBy(int velocityX, int velocityY) {
        lastScrollX = 0;
        lastScrollY = 0;
        scroller.fling(0, 0, velocityX, velocityY, -Integer.MAX_VALUE, Integer.MAX_VALUE, -Integer.MAX_VALUE, Integer.MAX_VALUE);
        checkScrollProgress(null);
    }

    /**
     * Runs one step per call and reposts itself while the scroller runs and the listener does not
     * report done. The delay is SCROLL_INTERVAL minus the step time, never below 0; a 3 ms step
     * therefore reposts with 0. The listener gets the remaining distance to the final position,
     * and 0 when the scroller finishes.
     */
    void checkScrollProgress(final OnScrollToDestinationListener l) {
        final long now = System.currentTimeMillis();
        if (computeScrollStep()) {
            if (l == null || !l.onScrollDone(distanceBetween(scroller.getCurrX(), scroller.getCurrY(), scroller.getFinalX(), scroller.getFinalY()))) {
                // Keeps moving true between steps, so idleChecker does not report IDLE in the
                // middle of a scroll.
                setMoving(true);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkScrollProgress(l);
                    }
                }, Math.max(SCROLL_INTERVAL - (System.currentTimeMillis() - now), 0));
            } else {
                setMoving(false);
            }
        } else {
            setMoving(false);
            if (l != null) {
                l.onScrollDone(0);
            }
        }
    }

    /**
     * Moves the tiles by the scroller's change since the last step. For example, currX 120 after
     * 100 gives 20, and dragBy(-20) shifts the tiles by +20. When the scroller is done,
     * dragBy(0,0) falls under the small-step limit, which lets attachTiles make overview requests
     * once the map comes to rest.
     */
    private boolean computeScrollStep() {
        if (scroller.computeScrollOffset()) {
            float offsetX = scroller.getCurrX() - lastScrollX;
            lastScrollX = scroller.getCurrX();
            float offsetY = scroller.getCurrY() - lastScrollY;
            lastScrollY = scroller.getCurrY();
            dragBy(-offsetX, -offsetY);
            return true;
        } else {
            dragBy(0, 0);
            return false;
        }
    }

    /**
     * Receives state changes, plus the tile count and center lat/long after every drag step.
     */
    public interface OnScrollListener {
        void onScrollStateChanged(MapView view, ScrollState scrollState);

        void onScrollPosition(MapView view, int count, LatLong position);
    }

    /**
     * IDLE is set by idleChecker, FLING by flings and animated scrolls, and TOUCH_SCROLL by finger
     * drags.
     */
    public enum ScrollState {
        IDLE, FLING, TOUCH_SCROLL;
    }

    /**
     * Returning true ends the progress checks of the current scroll.
     */
    interface OnScrollToDestinationListener {
        boolean onScrollDone(int distanceToCenter);
    }

    /**
     * Receives the requested lat/long, not the tile center, along with the target screen point.
     */
    public interface ScrollToTileCenterCallback {
        void onCentered(LatLong center, int x, int y);
    }

    /**
     * Start and end centers of a tile view before and after the packing in prepareAnimation, with
     * the shrink scale.
     */
    public static class AnimationParam {
        public int startX;
        public int startY;
        public int endX;
        public int endY;
        public float scale;
    }

    /**
     * Turns single-finger drags into direct tile shifts and flings into scroller-driven motion,
     * reporting the state change before moving.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scrollState != ScrollState.TOUCH_SCROLL) {
                scrollState = ScrollState.TOUCH_SCROLL;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(MapView.this, scrollState);
                }
            }
            dragBy(distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (scrollState != ScrollState.FLING) {
                scrollState = ScrollState.FLING;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(MapView.this, scrollState);
                }
            }
            flingBy((int) velocityX, (int) velocityY);
            return true;
        }
    }

}
