/*
 * Wraps an AMap instance to draw the user's position marker, outline a tile or region and shade
 * the map around it, and drive the camera's zoom and position. Colors and drawables come from
 * theme attributes at construction and can be swapped by applyTheme, which also recolors the last
 * inflated info window. Geographic coordinates given to the public methods are passed through
 * MapUtils.toGcj02 before they reach the map, so callers hand in unconverted coordinates.
 * saveZoomLevel has to run before restoreZoomLevel or restoreTargetZoom, which otherwise move to
 * zoom 0, and showLocationMarker installs the info window adapter that later location markers
 * reuse.
 */
package com.lorrarex.doraemon.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Region;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapManager {

    /**
     * Kept so applyTheme can read color resources later.
     */
    private Context context;

    /**
     * 地图上的当前所在地圆点
     */
    private Marker locationMarker;

    private AMap map;

    /**
     * Background drawable for the large_circle view of the info window, taken from
     * themeMapLocationShadow and replaced by applyTheme.
     */
    int locationShadowRes;
    /**
     * Background drawable for the circle view of the info window, taken from themeLoadingDrawable
     * and replaced by applyTheme.
     */
    int loadingDrawableRes;
    LayoutInflater layoutInflater;
    /**
     * 分割线颜色
     */
    private int splitLineColor;
    /**
     * Fill color of the two stroke-less mask polygons that drawRegionPolygon lays around a region.
     */
    private int backgroundColor;

    private float zoomLevel; // 保存的地图缩放系数
    private float targetZoom; // 地图最终缩放系数

    View infoWindowView; // 切换主题时用于更新背景
    /**
     * Outlives each marker, so updateLocationMarker can reapply the hidden or shown state to the
     * marker it creates.
     */
    private boolean infoWindowHidden = false;

    /**
     * 位置所在圈圈
     */
    private int locationDrawableRes;

    /**
     * Resolves each theme attribute and falls back to a built-in resource when the lookup yields
     * 0; colors read typedValue.data and drawables read typedValue.resourceId. A fresh TypedValue
     * per attribute keeps one lookup's result from carrying into the next.
     */
    public MapManager(AMap map, Context context) {
        this.context = context;
        this.map = map;

        layoutInflater = LayoutInflater.from(context);

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themeMapSpitLineColor, typedValue, true);
        splitLineColor = (typedValue != null && typedValue.data != 0) ? typedValue.data : context.getResources().getColor(R.color.blue);

        typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themeMapBackground, typedValue, true);
        backgroundColor = (typedValue != null && typedValue.data != 0) ? typedValue.data : context.getResources().getColor(R.color.news_title_color_blue);

        typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themeMapLocationShadow, typedValue, true);
        locationShadowRes = (typedValue != null && typedValue.resourceId != 0) ? typedValue.resourceId : R.drawable.large_circle_shape;

        typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themeLoadingDrawable, typedValue, true);
        loadingDrawableRes = (typedValue != null && typedValue.resourceId != 0) ? typedValue.resourceId : R.drawable.circle_shape_blue;

        typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themeLocationDrawable, typedValue, true);
        locationDrawableRes = typedValue.resourceId != 0 ? typedValue.resourceId : R.drawable.circle_blue;

        disableMapGestures();
    }

    /**
     * Only the zoom buttons, rotation and tilt are turned off; scrolling and pinch zoom stay on
     * until disableScrollAndZoom is called.
     */
    private void disableMapGestures() {
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
    }

    public void showLocationMarker(LatLong currentLocation) {
        // The adapter is set on the whole map, so it also supplies the window for markers created
        // later by updateLocationMarker. Each getInfoWindow call inflates a new view and keeps it
        // in infoWindowView, so applyTheme reaches only the latest one.
        map.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                infoWindowView = layoutInflater.inflate(R.layout.current_location_marker, null, false);

                infoWindowView.findViewById(R.id.large_circle).setBackgroundResource(locationShadowRes);
                infoWindowView.findViewById(R.id.circle).setBackgroundResource(loadingDrawableRes);
                return infoWindowView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // marker
        LatLong latLong = MapUtils.toGcj02(currentLocation);
        LatLng latLng = new LatLng(latLong.latitude, latLong.longitude);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_location));
        // Pixel size of the large circle; half of it, negated, becomes the vertical anchor, e.g.
        // 60 px gives -30.
        int largeCircleWidth = DoraemonApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.location_large_circle);
        markerOption.draggable(true);
        markerOption.title("");
        markerOption.anchor(0.5F, -largeCircleWidth / 2.0F);
        locationMarker = map.addMarker(markerOption);
        // Opened right away, whatever infoWindowHidden holds.
        locationMarker.showInfoWindow();
    }

    /**
     * Replaces rather than moves the marker: the old one is removed and a new one, centered on the
     * point by anchor 0.5, 0.5, is added with the theme's location drawable. A null location
     * leaves the current marker untouched.
     */
    public void updateLocationMarker(LatLong latLong) {
        if (latLong == null) {
            return;
        }

        // 移除已有的位置标志
        if (locationMarker != null) {
            locationMarker.remove();
        }

        // marker
        LatLong convertedLatLong = MapUtils.toGcj02(latLong);
        LatLng latLng = new LatLng(convertedLatLong.latitude, convertedLatLong.longitude);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.anchor(0.5f, 0.5f);
        markerOption.icon(BitmapDescriptorFactory.fromResource(locationDrawableRes));

        locationMarker = map.addMarker(markerOption);

        // The saved flag is reapplied to the new marker, so a window hidden earlier stays hidden
        // after a location update.
        if (infoWindowHidden) {
            locationMarker.hideInfoWindow();
        } else {
            locationMarker.showInfoWindow();
        }
    }

    public void disableScrollAndZoom() {
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(false);
    }

    /**
     * Builds the tile's rectangle around its converted center, halving the full extent from
     * getTileSize for each side. E.g. center 30.0, 120.0 with size 0.02 by 0.04 gives latitudes
     * 30.01 and 29.99 and longitudes 119.98 and 120.02, ordered top-left, top-right, bottom-right,
     * bottom-left.
     */
    public void showTileRegion(Tile tile, ZoomType zoomType) {
        LatLong latLong = MapUtils.getTileSize(zoomType);
        LatLong gcjLatLong = MapUtils.toGcj02(tile.getLatLong());
        double centerLat = gcjLatLong.latitude;
        double centerLong = gcjLatLong.longitude;
        double deltaLat = latLong.latitude / 2;
        double deltaLong = latLong.longitude / 2;

        List<LatLong> tileBoundary = Arrays.asList(new LatLong(centerLat + deltaLat, centerLong - deltaLong),
                new LatLong(centerLat + deltaLat, centerLong + deltaLong),
                new LatLong(centerLat - deltaLat, centerLong + deltaLong),
                new LatLong(centerLat - deltaLat, centerLong - deltaLong));
        drawRegionPolygon(tileBoundary);
    }

    /**
     * Converts each vertex but keeps the region's vertex order, which drawRegionPolygon relies on
     * to split the boundary into two chains.
     */
    public void showRegion(Region region) {
        List<LatLong> regionBoundary = region.getBoundary();
        List<LatLong> gcjRegionBoundary = new ArrayList<LatLong>();
        for (LatLong latLong : regionBoundary) {
            gcjRegionBoundary.add(MapUtils.toGcj02(latLong));
        }
        drawRegionPolygon(gcjRegionBoundary);
    }

    /**
     * Draws the boundary as an outline in splitLineColor with a transparent fill, then adds two
     * background-colored polygons without stroke that together cover the map around the region.
     * The boundary needs at least one point, since index 0 is read below.
     */
    private void drawRegionPolygon(List<LatLong> regionBoundary) {
        PolygonOptions polygonOptions = new PolygonOptions();

        List<LatLng> boundary = new ArrayList<LatLng>();
        for (LatLong latLong : regionBoundary) {
            boundary.add(new LatLng(latLong.latitude, latLong.longitude));
        }

        Context context = DoraemonApplication.getInstance();
        int width = context.getResources().getDimensionPixelOffset(R.dimen.frame_width);

        polygonOptions.addAll(boundary);
        polygonOptions.strokeColor(splitLineColor);
        polygonOptions.fillColor(Color.TRANSPARENT);
        polygonOptions.strokeWidth(width);
        map.addPolygon(polygonOptions);

        // 大区域
        int leftTopLongIndex = 0;
        int rightTopLongIndex = 0;
        for (int i = 1; i < regionBoundary.size(); i++) {
            if (regionBoundary.get(i).longitude < regionBoundary.get(leftTopLongIndex).longitude) {
                leftTopLongIndex = i;
                continue;
            }
            if (regionBoundary.get(i).longitude > regionBoundary.get(rightTopLongIndex).longitude) {
                rightTopLongIndex = i;
            }
        }

        // Upper mask: from the top-left map corner, along the boundary from the leftmost to the
        // rightmost vertex in index order, wrapping past the end when needed, to the top-right
        // corner. E.g. four vertices with leftmost 3 and rightmost 1 give indices 3, 0, 1.
        List<LatLng> outerPoints = new ArrayList<LatLng>();
        outerPoints.add(new LatLng(89.9, -179.9));

        if (leftTopLongIndex > rightTopLongIndex) {
            for (int i = leftTopLongIndex; i < regionBoundary.size(); i++) {
                outerPoints.add(new LatLng(regionBoundary.get(i).latitude, regionBoundary.get(i).longitude));
            }
            for (int i = 0; i <= rightTopLongIndex; i++) {
                outerPoints.add(new LatLng(regionBoundary.get(i).latitude, regionBoundary.get(i).longitude));
            }
        } else {
            for (int i = leftTopLongIndex; i <= rightTopLongIndex; i++) {
                outerPoints.add(new LatLng(regionBoundary.get(i).latitude, regionBoundary.get(i).longitude));
            }
        }
        outerPoints.add(new LatLng(89.9, 179.9));

        PolygonOptions outer = new PolygonOptions();
        outer.addAll(outerPoints);
        outer.fillColor(backgroundColor);
        // 透明边框
        outer.strokeColor(Color.TRANSPARENT);
        outer.strokeWidth(0);
        map.addPolygon(outer);

        // 小区域
        List<LatLng> innerPoints = new ArrayList<LatLng>();
        innerPoints.add(new LatLng(89.9, 179.9));
        if (leftTopLongIndex > rightTopLongIndex) {
            for (int i = rightTopLongIndex; i <= leftTopLongIndex; i++) {
                innerPoints.add(new LatLng(regionBoundary.get(i).latitude, regionBoundary.get(i).longitude));
            }
        } else {
            for (int i = rightTopLongIndex; i < regionBoundary.size(); i++) {
                innerPoints.add(new LatLng(regionBoundary.get(i).latitude, regionBoundary.get(i).longitude));
            }
            for (int i = 0; i <= leftTopLongIndex; i++) {
                innerPoints.add(new LatLng(regionBoundary.get(i).latitude, regionBoundary.get(i).longitude));
            }
        }
        innerPoints.add(new LatLng(89.9, -179.9));
        innerPoints.add(new LatLng(-89.9, -179.9));
        innerPoints.add(new LatLng(-89.9, 179.9));

        PolygonOptions inner = new PolygonOptions();
        inner.addAll(innerPoints);
        inner.fillColor(backgroundColor);
        // 透明边框
        inner.strokeColor(Color.TRANSPARENT);
        inner.strokeWidth(0);
        map.addPolygon(inner);
    }

    /**
     * Stores the current zoom and a target one level deeper; below 13 both are raised to 16 and
     * 17. E.g. zoom 14.5 saves 14.5 and 15.5, while zoom 10 saves 16 and 17.
     */
    public void saveZoomLevel() {
        zoomLevel = map.getCameraPosition().zoom;

        targetZoom = zoomLevel + 1;

        if (zoomLevel < 13) {
            zoomLevel = 16;
            targetZoom = 17;
        }
    }

    /**
     * Takes the smallest and largest latitude and longitude over the raw boundary, converts the
     * south-west and north-east corners, and fits the camera to them with no padding. The else-if
     * pairs hold because one point cannot beat both extremes at once; an empty boundary throws at
     * get.
     */
    public void zoomToRegion(Region region) {
        List<LatLong> boundray = region.getBoundary();
        int leftLongIndex = 0;
        int rightLongIndex = 0;
        int topLatIndex = 0;
        int bottomLatIndex = 0;
        for (int i = 1; i < boundray.size(); i++) {
            if (boundray.get(i).longitude < boundray.get(leftLongIndex).longitude) {
                leftLongIndex = i;
            } else if (boundray.get(i).longitude > boundray.get(rightLongIndex).longitude) {
                rightLongIndex = i;
            }
            if (boundray.get(i).latitude > boundray.get(topLatIndex).latitude) {
                topLatIndex = i;
            } else if (boundray.get(i).latitude < boundray.get(bottomLatIndex).latitude) {
                bottomLatIndex = i;
            }
        }

        LatLong southwest = MapUtils.toGcj02(new LatLong(boundray.get(bottomLatIndex).latitude, boundray.get(leftLongIndex).longitude));
        LatLong northeast = MapUtils.toGcj02(new LatLong(boundray.get(topLatIndex).latitude, boundray.get(rightLongIndex).longitude));

        LatLngBounds bounds = new LatLngBounds(new LatLng(southwest.latitude, southwest.longitude),
                                               new LatLng(northeast.latitude, northeast.longitude));

        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
    }

    /**
     * Jumps without animation; the restore and adjust methods all go through here.
     */
    public void setZoomLevel(float zoom) {
        map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    /**
     * Sets a fixed zoom per tile level, one step higher for OPEN: L13 gives 15 or 14, L14 gives 16
     * or 15, and any other zoom type leaves the camera as it is.
     */
    public void adjustZoom(final ZoomType currentTileZoom, MapStatus status) {
        if (ZoomType.L13 == currentTileZoom) {
            if (status == MapStatus.OPEN) {
                setZoomLevel(15);
            } else {
                setZoomLevel(14);
            }
        } else if (ZoomType.L14 == currentTileZoom) {
            if (status == MapStatus.OPEN) {
                setZoomLevel(16);
            } else {
                setZoomLevel(15);
            }
        }
    }

    /**
     * 恢复到保存的缩放系数
     */
    public void restoreZoomLevel() {
        // Compares the truncated current zoom with the saved value, e.g. camera 16.7 against a
        // saved 16 counts as equal and nothing moves.
        if ((int) map.getCameraPosition().zoom != zoomLevel) {
            setZoomLevel(zoomLevel);
        }
    }

    public void restoreTargetZoom() {
        // Same check against targetZoom: camera 17.3 against a target of 17 leaves the camera
        // alone.
        if ((int) map.getCameraPosition().zoom != targetZoom) {
            setZoomLevel(targetZoom);
        }
    }

    /**
     * Although the argument is an AMap LatLng, it is treated as unconverted and passed through
     * toGcj02 before centering.
     */
    public void moveCamera(LatLng latLng) {
        LatLong gcjLatLong = MapUtils.toGcj02(new LatLong(latLng.latitude, latLng.longitude));
        LatLng target = new LatLng(gcjLatLong.latitude, gcjLatLong.longitude);
        map.moveCamera(CameraUpdateFactory.newLatLng(target));
    }

    /**
     * Centers on the user's location when it is known and lies in the current tile, otherwise on
     * the tile's center; changeLatLng alters only the center, not the zoom.
     */
    public void centerCamera(Tile currentTile, LatLong currentLatLong) {
        if (currentLatLong != null &&
                MapUtils.isInSameTile(currentLatLong,
                                      currentTile.getLatLong(),
                                      currentTile.getZoomType())) {
            LatLong convertedLongLat = MapUtils.toGcj02(new LatLong(currentLatLong.latitude, currentLatLong.longitude));
            LatLng target = new LatLng(convertedLongLat.latitude, convertedLongLat.longitude);
            map.moveCamera(CameraUpdateFactory.changeLatLng(target));
            return;
        }

        LatLong convertedLongLat = MapUtils.toGcj02(new LatLong(currentTile.getLatLong().latitude, currentTile.getLatLong().longitude));
        LatLng target = new LatLng(convertedLongLat.latitude, convertedLongLat.longitude);
        map.moveCamera(CameraUpdateFactory.changeLatLng(target));
    }

    /**
     * Only the default and red themes are mapped, and any other id keeps the present values. The
     * new colors apply to polygons drawn afterwards, because those already on the map keep the
     * colors they were built with; locationDrawableRes is not touched here.
     */
    public void applyTheme(int themeId) {
        switch (themeId) {
            case R.style.AppTheme:
                locationShadowRes = R.drawable.large_circle_shape;
                loadingDrawableRes = R.drawable.circle_shape_blue;
                splitLineColor = context.getResources().getColor(R.color.blue);
                backgroundColor = context.getResources().getColor(R.color.transparent_blue);
                break;
            case R.style.AppTheme_red:
                locationShadowRes = R.drawable.large_circle_red_shape;
                loadingDrawableRes = R.drawable.circle_shape_red;
                splitLineColor = context.getResources().getColor(R.color.red);
                backgroundColor = context.getResources().getColor(R.color.transparent_red);
                break;
            default:
                break;
        }

        // Updates the most recently inflated info window view, if one exists.
        if (infoWindowView != null) {
            infoWindowView.findViewById(R.id.large_circle).setBackgroundResource(locationShadowRes);
            infoWindowView.findViewById(R.id.circle).setBackgroundResource(loadingDrawableRes);
        }
    }

    /**
     * Scrolls by the drag distance reversed, last minus current, so a drag from x 100 to x 130
     * scrolls by -30 on x.
     */
    public void scrollCamera(Point lastPoint, Point currentPoint) {
        // 无动画，直接平移地图
        int moveX = lastPoint.x - currentPoint.x;
        int moveY = lastPoint.y - currentPoint.y;
        map.moveCamera(CameraUpdateFactory.scrollBy(moveX, moveY));
    }

    /**
     * 隐藏位置标记的信息窗口
     */
    public void hideLocationInfoWindow() {
        // The flag is set even with no marker, so the next updateLocationMarker keeps the window
        // hidden.
        infoWindowHidden = true;
        if (locationMarker != null) {
            locationMarker.hideInfoWindow();
        }
    }

    public void showLocationInfoWindow() {
        infoWindowHidden = false;
        if (locationMarker != null) {
            locationMarker.showInfoWindow();
        }
    }

    /**
     * Passed to adjustZoom, where OPEN picks the higher zoom and MIDDLE the lower one.
     */
    public enum MapStatus {
        OPEN,
        MIDDLE
    }
}
