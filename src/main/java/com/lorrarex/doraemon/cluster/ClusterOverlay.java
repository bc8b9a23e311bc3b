/*
 * Groups map items into clusters by screen-pixel distance at the current camera, then draws one
 * numbered marker per cluster on an AMap. Reclustering runs on a small thread pool under the
 * clusters lock and then messages a handler that clears the map and redraws every marker. It runs
 * at construction, and after a camera move ends at a new zoom while clustering is enabled. Items
 * added later join clusters at once but are not drawn until addMarkers or redraw. Marker clicks
 * are matched to stored cluster markers and forwarded with that cluster's items.
 */
package com.lorrarex.doraemon.cluster;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    /**
     * The icon is 13% of the screen width, and its height keeps an 11:16 ratio. On a 1080 px wide
     * screen this gives 140 x 203 px.
     */
    private static final int iconWidth = SystemUtils.getScreenWidth() * 13 / 100;
    private static final int iconHeight = iconWidth * 16 / 11;

    private ClusterClickListener clusterClickListener;
    /**
     * Screen-pixel radius; an item closer than this to a cluster's center joins that cluster.
     */
    private int clusterRadius;
    private Context context;
    /**
     * Off by default, so camera moves do not trigger reclustering until setClusterEnabled(true) is
     * called.
     */
    private boolean clusterEnabled = false;

    /**
     * Taken once in the constructor and used to turn item positions into screen points.
     */
    Projection projection;
    /**
     * Holds the caller's list when one is given, and is read and written under the clusters lock.
     */
    List<ClusterItem> items;
    List<Cluster> clusters;
    private AMap aMap;
    private ExecutorService executor;
    /**
     * Starts at 0, so the first enabled camera finish at any nonzero zoom reclusters.
     */
    private float lastZoom = 0;
    private ClusterRender clusterRender;
    private OnMapClearListener mapClearListener;
    private int textColor;

    /**
     * Bound to the looper of the constructing thread, so the overlay must be built on a thread
     * that has one. Any message, whatever its what value, triggers a full redraw.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            redraw();
        }
    };

    public ClusterOverlay(AMap amap, List<ClusterItem> items,
                          int clusterSize, Context context) {
        if (items != null) {
            this.items = items;

        } else {
            this.items = new ArrayList<ClusterItem>();
        }

        this.context = context;
        clusters = new ArrayList<Cluster>();
        this.aMap = amap;
        // Replaces the map's existing camera-change and marker-click listeners.
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        projection = amap.getProjection();
        clusterRadius = clusterSize;
        // Reclusters can overlap on the two threads, but they serialise on the clusters lock. Idle
        // threads end, so an overlay that is replaced leaves none behind.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        // The first recluster is asynchronous, so clusters may still be empty when the constructor
        // returns.
        recluster();
    }

    public ClusterOverlay(AMap amap, int clusterSize, Context context) {
        this(amap, null, clusterSize, context);
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        this.clusterClickListener = clusterClickListener;
    }

    // 添加一个聚合点
    public void addClusterItem(ClusterItem item) {
        // Takes the lock so the add cannot interleave with a running recluster, and a later
        // recluster also picks the item up from items.
        synchronized (clusters) {
            items.add(item);
            assignToCluster(item);
        }
    }

    public void setClusterRender(ClusterRender clusterRender) {
        this.clusterRender = clusterRender;
    }

    // 清空地图并重新绘制所有聚合marker
    final void redraw() {

        // aMap.clear removes every overlay on the map, not only cluster markers. The listener is
        // called after the clear so other layers can add theirs back.
        aMap.clear();
        if(mapClearListener != null) {
            mapClearListener.onMapClear();
        }
        synchronized (clusters) {
            for (Cluster cluster : clusters) {
                addClusterMarker(cluster);
            }
        }
    }

    // 根据一个聚合生成一个marker
    private void addClusterMarker(Cluster cluster) {
        LatLng latlng = cluster.getLatLng();
        MarkerOptions markerOptions = new MarkerOptions();
        // Only marker placement is converted to GCJ-02; clustering works from the positions the
        // items return.
        LatLong latlngGcj02 = MapUtils.toGcj02(new LatLong(latlng.latitude, latlng.longitude));
        LatLng latlngGcj = new LatLng(latlngGcj02.latitude, latlngGcj02.longitude);
        // The anchor at (0.5, 0.95) puts the icon's bottom center, not its middle, on the
        // position.
        markerOptions.anchor(0.5f, 0.95f).icon(createClusterIcon(cluster.getItemCount()))
                .position(latlngGcj);
        Marker marker = aMap.addMarker(markerOptions);
        cluster.setMarker(marker);
    }

    private BitmapDescriptor createClusterIcon(int amount) {
        TextView view = new TextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(iconWidth, iconHeight);
        view.setLayoutParams(layoutParams);
        // Counts above 99 show the string resource, counts from 2 to 99 show the number, and
        // counts of 1 or less show "1". For example, 150 shows the resource and 0 shows "1".
        if (amount > 1) {
            String tileNum = String.valueOf(amount);
            if (amount > 99) {
                view.setText(R.string.ninety_nine_plus);
            } else {
                view.setText(tileNum);
            }
        } else {
            view.setText(String.valueOf(1));
        }
        view.setGravity(Gravity.CENTER);
        view.setTextColor(textColor);
        view.setTypeface(FontsUtils.getGeorgiaBoldFont());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        // A background is applied only when the renderer exists and returns a drawable; otherwise
        // the TextView keeps its default background.
        if(clusterRender != null && clusterRender.getClusterIcon(amount) != null){
            view.setBackgroundDrawable(clusterRender.getClusterIcon(amount));
        }
        return BitmapDescriptorFactory.fromView(view);
    }

    // 对marker进行聚合
    private void recluster() {
        // Cleared by the worker while it holds the lock, so each recluster starts from an empty
        // list.
        executor.submit(new Runnable() {

            @Override
            public void run() {
                synchronized (clusters) {
                    clusters.clear();
                    // Each item, in list order, joins the first existing cluster within the radius
                    // or starts a new one at its own point. With a radius of 100 and items at x=0,
                    // 80 and 160, the first two form one cluster, and 160 starts a second because
                    // it is 160 px from the first center.
                    for (ClusterItem clusterItem : items) {
                        LatLng latlng = clusterItem.getPosition();
                        Point point = projection.toScreenLocation(latlng);
                        Cluster cluster = findCluster(point);
                        if (cluster != null) {
                            cluster.addItem(clusterItem);
                        } else {
                            Cluster temp = new Cluster(point, latlng);
                            clusters.add(temp);
                            temp.addItem(clusterItem);
                        }
                    }
                }
                // Sent after the lock is released, so redraw can take the lock on the handler
                // thread.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Applies the same joining rule as recluster to one item. The caller must hold the clusters
     * lock, which addClusterItem does.
     */
    private void assignToCluster(ClusterItem clusterItem) {

        LatLng latlng = clusterItem.getPosition();
        Point point = projection.toScreenLocation(latlng);
        Cluster cluster = findCluster(point);
        if (cluster != null) {
            cluster.addItem(clusterItem);
        } else {
            Cluster temp = new Cluster(point, latlng);
            clusters.add(temp);
            temp.addItem(clusterItem);
        }
    }

    /**
     * Adds a marker for every cluster without clearing the map first; redraw is the path that
     * clears.
     */
    public void addMarkers() {
        synchronized (clusters) {
            for (Cluster cluster : clusters) {
                addClusterMarker(cluster);
            }
        }
    }

    /**
     * Returns the earliest-created cluster whose center is strictly closer than clusterRadius, or
     * null. A distance exactly equal to the radius does not join.
     */
    private Cluster findCluster(Point point) {
        Cluster cluster = null;
        for (Cluster temp : clusters) {

            Point clusterCenterPoint = temp.getScreenPoint();
            double d = distance(point.x, point.y, clusterCenterPoint.x, clusterCenterPoint.y);
            if (d < clusterRadius) {
                cluster = temp;
                break;
            }
        }
        return cluster;
    }

    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Reclusters only when the zoom changed, so panning at the same zoom keeps the stored
        // screen points.
        float currentZoom = aMap.getCameraPosition().zoom;
        if (currentZoom != lastZoom && clusterEnabled) {
            recluster();
            lastZoom = currentZoom;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (clusterClickListener != null) {
            synchronized (clusters) {
                for (Cluster temp : clusters) {
                    if (marker.equals(temp.getMarker())) {
                        clusterClickListener.onClusterClick(marker, temp.getItems());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setOnMapClearListener(OnMapClearListener listener){
        this.mapClearListener = listener;
    }

    /**
     * Called on each redraw, after the map is cleared and before the cluster markers are added.
     */
    public static interface OnMapClearListener{
        public void onMapClear();
    }

    public void setClusterEnabled(boolean enabled){
        this.clusterEnabled = enabled;
    }

    /**
     * Applies to icons created afterwards. Until it is set, the color is 0, which is fully
     * transparent.
     */
    public void setTextColor(int color){
        this.textColor = color;
    }
}
