/* Stand-in for the AMap map SDK (a map renderer): the view showing an AMap. It draws no tiles:
 * a plain background with the polygons, the marker icons and the open info window on top. It
 * reports the map loaded after its first layout, pans the camera when dragged (if scroll
 * gestures are on) and turns a tap into a marker click or a map click. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

public class MapView extends View {

    private static final int BACKGROUND = 0xfff2efe9;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private boolean loaded;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, new AMap());
    }

    protected MapView(Context context, AMap map) {
        super(context);
        this.map = map;
        map.view = this;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Restores the camera kept by onSaveInstanceState.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_zoom")) {
            LatLng target = new LatLng(savedInstanceState.getDouble("amap_latitude"),
                    savedInstanceState.getDouble("amap_longitude"));
            map.moveCamera(CameraUpdateFactory.newLatLng(target));
            map.moveCamera(CameraUpdateFactory.zoomTo(savedInstanceState.getFloat("amap_zoom")));
        }
    }

    /**
     * Nothing to resume: the stand-in has no render thread.
     */
    public void onResume() {
    }

    /**
     * Nothing to pause: the stand-in has no render thread.
     */
    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDouble("amap_latitude", camera.target.latitude);
        outState.putDouble("amap_longitude", camera.target.longitude);
        outState.putFloat("amap_zoom", camera.zoom);
    }

    /**
     * Drops the overlays.
     */
    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (map.mapLoadedListener != null) {
                        map.mapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = map.getProjection();
        for (Polygon polygon : map.polygons) {
            PolygonOptions options = polygon.getOptions();
            Path path = new Path();
            for (LatLng point : options.getPoints()) {
                Point screen = projection.toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(screen.x, screen.y);
                } else {
                    path.lineTo(screen.x, screen.y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(options.getFillColor());
            canvas.drawPath(path, paint);
            if (options.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(options.getStrokeWidth());
                paint.setColor(options.getStrokeColor());
                canvas.drawPath(path, paint);
            }
        }
        for (AMap.MapMarker marker : map.markers) {
            RectF bounds = iconBounds(marker);
            if (bounds != null) {
                canvas.drawBitmap(marker.options.getIcon().getBitmap(getContext()), bounds.left, bounds.top, null);
            }
        }
        View infoWindow = map.infoWindow;
        if (infoWindow != null && map.infoWindowMarker != null) {
            // The info window stands centred above the marker's icon.
            infoWindow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
            Point anchor = projection.toScreenLocation(map.infoWindowMarker.getPosition());
            RectF bounds = iconBounds(map.infoWindowMarker);
            canvas.save();
            canvas.translate(anchor.x - infoWindow.getMeasuredWidth() / 2f,
                    (bounds != null ? bounds.top : anchor.y) - infoWindow.getMeasuredHeight());
            infoWindow.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Where the marker's icon lies on screen: the anchor point of the icon sits on the position.
     */
    private RectF iconBounds(AMap.MapMarker marker) {
        Bitmap icon = marker.options.getIcon() != null ? marker.options.getIcon().getBitmap(getContext()) : null;
        if (icon == null || marker.getPosition() == null) {
            return null;
        }
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        float left = point.x - marker.options.getAnchorU() * icon.getWidth();
        float top = point.y - marker.options.getAnchorV() * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && map.getUiSettings().isScrollGesturesEnabled()) {
                    map.moveCamera(CameraUpdateFactory.scrollBy(lastX - x, lastY - y));
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    click(x, y);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The topmost marker whose icon holds the point gets the click; if its listener leaves it,
     * the marker's info window opens. Elsewhere it is a map click at that position.
     */
    private void click(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            AMap.MapMarker marker = map.markers.get(i);
            RectF bounds = iconBounds(marker);
            if (bounds != null && bounds.contains(x, y)) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }
}
