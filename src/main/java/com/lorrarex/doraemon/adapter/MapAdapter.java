package com.lorrarex.doraemon.adapter;

import android.content.Context;
import android.view.View;

import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;

/**
 * Base for map adapters: for each location, a view type, a view and its size. latitude and
 * longitude hold one tile's span at the zoom level of the constructor's tile.
 */
public abstract class MapAdapter {

    protected final Context context;
    protected Tile tile;

    protected final double latitude;
    protected final double longitude;

    public MapAdapter(Context context, Tile tile) {
        this.context = context;
        this.tile = tile;
        // Computed once. setTile does not update the span.
        LatLong tileSize = MapUtils.getTileSize(tile.getZoomType());
        this.latitude = tileSize.latitude;
        this.longitude = tileSize.longitude;
    }

    /**
     * @return the Tile associated with this MapAdapter
     */
    public Tile getTile() {
        return tile;
    }

    public void setTile(Tile tile) {
        this.tile = tile;
    }

    /**
     * Given a LatLong, return the node type to display at that location.
     *
     * @param latLong the location for whom the node type needs to be determined
     * @return an integer representing the node type
     */
    public abstract int getViewType(LatLong latLong);

    public abstract View getView(LatLong latLong, View view);

    /**
     * Returns the desired dimension of a view given a node type and its location.
     *
     * @param type    the node type
     * @param latLong the location
     * @return the desired dimension of the view
     */
    public abstract Size getSize(int type, LatLong latLong);

    /**
     * Not static, so each Size needs an enclosing MapAdapter instance.
     */
    public class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Only one observer is held. Setting another replaces it, and null stops notifications.
     */
    private DataSetObserver observer;


    public void setDataSetObserver(DataSetObserver observer) {
        this.observer = observer;
    }

    public interface DataSetObserver {
        void onChanged();
    }

    public void notifyDataSetChanged() {
        // Does nothing when no observer is set.
        if (observer != null) {
            observer.onChanged();
        }
    }
}
