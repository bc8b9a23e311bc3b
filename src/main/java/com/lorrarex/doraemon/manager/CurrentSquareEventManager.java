/*
 * Keeps a sticky CurrentSquareEvent on the default EventBus in step with the sticky
 * GetCurrentLocationEvent. Three paths lead into updateCurrentSquare: register(), main-thread
 * location events and refresh(). That method first looks in region storage for the overview that
 * contains the location. Failing that, it tries the overview cache for the zoom-13 tile around the
 * location, and then falls back to the bare tile. A new sticky event is posted only when its
 * region or tile differs from the one already posted.
 */
package com.lorrarex.doraemon.manager;

import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.cache.OverviewCache;
import com.lorrarex.doraemon.cache.RegionMemoryStorage;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.graphics.util.MapUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CurrentSquareEventManager {

    private CurrentSquareEventManager() {
    }

    private static CurrentSquareEventManager instance;

    /**
     * EventBus's plain register() does not deliver sticky events, so the location already held
     * as sticky is applied by hand right after registering.
     */
    public void register(){
        EventBus.getDefault().register(this);
        updateCurrentSquare((EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class)));
    }

    public static CurrentSquareEventManager getInstance(){
        if(instance==null)
            instance = new CurrentSquareEventManager();
        return instance;
    }
    public void onEventMainThread(GetCurrentLocationEvent event) {
        updateCurrentSquare(event);
    }

    public void refresh() {
        updateCurrentSquare(EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class));
    }

    /**
     * A null event means no location has been posted yet, so nothing happens.
     */
    private void updateCurrentSquare(GetCurrentLocationEvent event) {
        if (event != null){
                Overview overview = RegionMemoryStorage.getInstance().findOverviewAt(event.getCurrentLocation());
                CurrentSquareEvent currentSquareEvent = EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class);
                if (null != overview) {
                    // Squares are compared by region here, so a new fix inside the same region
                    // posts nothing.
                    if (null == currentSquareEvent || null == currentSquareEvent.getRegion() || !currentSquareEvent.getRegion().equals(overview.getRegion())) {
                        EventBus.getDefault().postSticky(new CurrentSquareEvent(overview));
                    }
                } else {
                    Tile tile = new Tile(MapUtils.getTileCenter(event.getCurrentLocation(), ZoomType.L13), ZoomType.L13);
                    List<Overview> overviewList = OverviewCache.getInstance().getOverviews(tile);
                    if(overviewList!=null){
                        // Only the first cached overview for the tile is used.
                        Overview cachedOverview = overviewList.get(0);
                        // Cached overviews are compared by tile rather than region, because this
                        // path covers locations that region storage could not match.
                        if (currentSquareEvent == null || currentSquareEvent.getTile() == null || !currentSquareEvent.getTile().equals(cachedOverview.getTile()) ){
                            EventBus.getDefault().postSticky(new CurrentSquareEvent(overviewList.get(0)));
                        } else {
                            // For the same tile, the fresh overview is set on the existing sticky
                            // event in place, so subscribers get no new post.
                            currentSquareEvent.setOverview(cachedOverview);
                        }
                    } else if (currentSquareEvent == null || currentSquareEvent.getTile()== null || !currentSquareEvent.getTile().equals(tile)) {
                        EventBus.getDefault().postSticky(new CurrentSquareEvent(tile));
                    }
                }
        }
    }
}
