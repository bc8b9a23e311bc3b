/* Stand-in for the AMap map SDK (a map renderer): the map model behind a MapView. It keeps the
 * camera, markers, polygons and one open info window, and calls the listeners: camera change on
 * every camera move, map loaded once its view is first laid out, marker and map clicks on taps
 * in the view. No tiles are drawn. */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /**
         * Returns true when the click is handled; otherwise the map opens the marker's info
         * window.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    /**
     * The camera starts over Beijing at zoom 10.
     */
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);

    /** In drawing order: later ones lie on top. */
    final List<MapMarker> markers = new ArrayList<MapMarker>();
    final List<Polygon> polygons = new ArrayList<Polygon>();
    MapMarker infoWindowMarker;
    View infoWindow;

    OnMapLoadedListener mapLoadedListener;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    MapView view;

    protected AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Moves at once (zoom kept within 3..20) and reports the move to the camera listener as a
     * change and a finished change.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(this);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker(options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        invalidate();
        return polygon;
    }

    /**
     * Removes every marker and polygon (and so the open info window).
     */
    public void clear() {
        markers.clear();
        polygons.clear();
        infoWindowMarker = null;
        infoWindow = null;
        invalidate();
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    int width() {
        MapView mapView = view;
        return mapView != null ? mapView.getWidth() : 0;
    }

    int height() {
        MapView mapView = view;
        return mapView != null ? mapView.getHeight() : 0;
    }

    void invalidate() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * A marker of this map. Its info window is the view the adapter gives for it; only one is
     * open at a time.
     */
    final class MapMarker extends Marker {

        final MarkerOptions options;

        MapMarker(MarkerOptions options) {
            super(options.getPosition());
            this.options = options;
        }

        @Override
        public void remove() {
            markers.remove(this);
            hideInfoWindow();
            invalidate();
        }

        @Override
        public void showInfoWindow() {
            if (options.getTitle() == null || !markers.contains(this)) {
                return;
            }
            infoWindowMarker = this;
            infoWindow = null;
            if (infoWindowAdapter != null) {
                infoWindow = infoWindowAdapter.getInfoWindow(this);
                if (infoWindow == null) {
                    infoWindow = infoWindowAdapter.getInfoContents(this);
                }
            }
            invalidate();
        }

        @Override
        public void hideInfoWindow() {
            if (infoWindowMarker == this) {
                infoWindowMarker = null;
                infoWindow = null;
                invalidate();
            }
        }
    }
}
