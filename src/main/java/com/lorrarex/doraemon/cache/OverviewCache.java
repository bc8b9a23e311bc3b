/*
 * Keeps a singleton, in-memory cache of overview lists keyed by tile, where each entry is valid
 * for 60 seconds after it was stored. putOverviews stores whole tile maps and then asks
 * CurrentSquareEventManager to refresh, and getOverviews returns null for a missing or expired
 * tile. A main-looper Handler sweeps out expired entries on a repeating timer. Event-bus handlers
 * on the main thread apply post, delete, read and rename events to the cached Overview objects in
 * place. Expired entries are also removed lazily whenever a read or a handler reaches them.
 */
package com.lorrarex.doraemon.cache;

import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.PostSubjectEvent;
import com.lorrarex.doraemon.event.RenameSquareEvent;
import com.lorrarex.doraemon.event.TileSubjectsReadEvent;
import com.lorrarex.doraemon.manager.CurrentSquareEventManager;
import com.lorrarex.doraemon.model.PostSubjectWithState;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class OverviewCache {

    /**
     * Entry lifetime in milliseconds. An entry whose age is greater than this (60000 ms) counts as
     * missing and is removed when it is next touched.
     */
    private static final long VALID_TIME_PERIOD = 60000L;

    /**
     * The limit counts overviews, not tiles, because sizeOf weighs each entry by the length of its
     * list.
     */
    private static final int MAX_CACHE_SIZE = 100;

    private static OverviewCache instance;

    /**
     * 按照瓦片缓存的Overview列表
     */
    final LruCache<Tile, CacheItem> cache = new LruCache<Tile, CacheItem>(MAX_CACHE_SIZE) {
        // LruCache measures an entry's weight when it is added and again when it leaves, so a
        // cached list should not change length while it is stored. An empty list weighs 0. A
        // single list of 150 overviews goes over the limit of 100, so trimming evicts it right
        // after the put.
        @Override
        protected int sizeOf(Tile key, CacheItem value) {
            return itemSize(key, value);
        }

        protected int itemSize(Tile k, CacheItem v) {
            return v.overviews.size();
        }
    };

    /**
     * Bound to the main looper, so the sweep runs on the same thread as the onEventMainThread
     * handlers.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Creates the instance on first use. The method is synchronized so that only one instance is
     * ever built, because the constructor also registers on the bus and starts the sweep.
     */
    public static synchronized OverviewCache getInstance() {
        if (instance == null) {
            instance = new OverviewCache();
        }
        return instance;
    }

    private OverviewCache() {
        // Registers on the default EventBus with priority 1, so each onEventMainThread overload is
        // called on the main thread.
        EventBus.getDefault().register(this, 1);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop walks a snapshot copy, so removing entries during the loop leaves the
                // iteration unaffected.
                for (Map.Entry<Tile, CacheItem> kv : cache.snapshot().entrySet()) {
                    if (System.currentTimeMillis() - kv.getValue().timestamp > VALID_TIME_PERIOD) {
                        cache.remove(kv.getKey());
                    }
                }

                // The task reposts itself, so after the first run at 60001 ms the sweep repeats
                // every 60 seconds for as long as the process lives.
                handler.postDelayed(this, VALID_TIME_PERIOD);
            }
        }, VALID_TIME_PERIOD + 1);
    }

    public void clear() {
        cache.evictAll();
    }

    /**
     * Returns the cached list itself rather than a copy, and a hit also marks the tile as recently
     * used. For example, an entry stored at t=0 is returned at t=60000, but at t=60001 it is
     * removed and null is returned.
     */
    public List<Overview> getOverviews(Tile tile) {
        CacheItem item = cache.get(tile);
        if (item != null) {
            if (System.currentTimeMillis() - item.timestamp > VALID_TIME_PERIOD) {
                // invalid
                cache.remove(tile);
            } else {
                return item.overviews;
            }
        }

        return null;
    }

    /**
     * Each tile's list replaces any earlier entry and gets a new timestamp. The refresh call runs
     * once after all puts, even when the map is empty.
     */
    public void putOverviews(Map<Tile, List<Overview>> overviewsByTileCode) {
        for (Map.Entry<Tile, List<Overview>> overviews : overviewsByTileCode.entrySet()) {
            cache.put(overviews.getKey(), new CacheItem(overviews.getValue()));
        }

        CurrentSquareEventManager.getInstance().refresh();
    }

    /**
     * Only successful posts are applied. The snapshot is ordered least recently used first. Stale
     * entries are dropped along the way, and every overview of each fresh entry is processed.
     */
    public void onEventMainThread(PostSubjectEvent event) {
        if (event == null || event.getPostSubjectWithState() == null) {
            return;
        }
        if (event.getPostSubjectWithState().getState() != PostSubjectWithState.State.SUCCESS) {
            return;
        }

        for (Map.Entry<Tile, CacheItem> kv : cache.snapshot().entrySet()) {
            if (System.currentTimeMillis() - kv.getValue().timestamp > VALID_TIME_PERIOD) {
                cache.remove(kv.getKey());
            } else {
                for (Overview overview : kv.getValue().overviews) {
                    event.processOverview(overview);
                }
            }
        }
    }

    /**
     * Unlike the post handler, this one checks neither null nor state. It passes every overview of
     * each fresh entry to the event and removes stale entries.
     */
    public void onEventMainThread(DeleteSubjectEvent event) {
        for (Map.Entry<Tile, CacheItem> kv : cache.snapshot().entrySet()) {
            if (System.currentTimeMillis() - kv.getValue().timestamp > VALID_TIME_PERIOD) {
                cache.remove(kv.getKey());
            } else {
                for (Overview overview : kv.getValue().overviews) {
                    event.processOverview(overview);
                }
            }
        }
    }

    /**
     * With no tile, the search covers every entry, stale ones included, in least-recent-first
     * order. It clears the unread count only on the first overview whose region id matches, then
     * returns.
     */
    public void onEventMainThread(TileSubjectsReadEvent event) {
        if (event.getTile() == null) {
            for (CacheItem item : cache.snapshot().values()) {
                for (Overview overview : item.overviews) {
                    if (overview.getRegion() != null &&
                            overview.getRegion().getId() == event.getRegionId()) {
                        overview.setUnreadThreadCount(0);
                        return;
                    }
                }
            }
        } else {
            // With a tile, only that tile's fresh entry is searched, and only for the region-less
            // overview of that same tile. A stale entry is removed and nothing is changed.
            CacheItem item = cache.get(event.getTile());
            if (item != null) {
                if (System.currentTimeMillis() - item.timestamp <= VALID_TIME_PERIOD) {
                    for (int i = 0; i < item.overviews.size(); i++) {
                        Overview overview = item.overviews.get(i);
                        if (overview.getRegion() == null && overview.getTile().equals(event.getTile())) {
                            overview.setUnreadThreadCount(0);
                            break;
                        }
                    }
                } else {
                    cache.remove(event.getTile());
                }
            }
        }
    }

    public void onEventMainThread(RenameSquareEvent event) {
        // The overview's own tile is the lookup key. Only the first region-less overview for that
        // tile is renamed, and a stale entry is dropped instead.
        CacheItem item = cache.get(event.getOverview().getTile());
        if (item != null) {
            if (System.currentTimeMillis() - item.timestamp <= VALID_TIME_PERIOD) {
                for (Overview overview : item.overviews) {
                    if (overview.getRegion() == null
                            && overview.getTile().equals(event.getOverview().getTile())) {
                        overview.setCustomName(event.getCustomName());
                        break;
                    }
                }
            } else {
                cache.remove(event.getOverview().getTile());
            }
        }
    }

    /**
     * The timestamp is taken when the item is built, so an entry's age runs from its put, not from
     * its last read.
     */
    static final class CacheItem {
        final long timestamp;
        final List<Overview> overviews;

        CacheItem(List<Overview> overviews) {
            this.overviews = overviews;
            this.timestamp = System.currentTimeMillis();
        }
    }
}
