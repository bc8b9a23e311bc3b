/*
 * Keeps a singleton LRU map of preview text and unread count per tile, capped at 1000 tiles
 * because the default size counts entries. applyTo copies the stored values onto tile views.
 * Entries never expire and leave only through eviction or clear.
 */
package com.lorrarex.doraemon.cache;

import android.util.LruCache;

import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.view.SingleTileView;

import java.util.Collection;

public class TileContentCache {

    private static TileContentCache instance;

    private final LruCache<Tile, CacheItem> cache = new LruCache<>(1000);

    public static synchronized TileContentCache getInstance() {
        if (instance == null) {
            instance = new TileContentCache();
        }
        return instance;
    }

    private TileContentCache() {
    }

    public void clear() {
        cache.evictAll();
    }

    public void put(Tile tile, String content, int unreadThreadCount) {
        // Replaces any earlier entry for the tile and makes the tile the most recently used.
        cache.put(tile, new CacheItem(content, unreadThreadCount));
    }

    /**
     * Views with no entry for their tile are left as they are, and each hit refreshes that tile's
     * LRU position.
     */
    public void applyTo(Collection<SingleTileView> views) {
        for (SingleTileView tile : views) {
            CacheItem item = cache.get(tile.getTile());
            if (item != null) {
                tile.setPreviewText(item.content, item.state);
            }
        }
    }

    private static final class CacheItem {

        private String content;
        /**
         * Holds the unread count given to put, which is passed to setPreviewText as its second
         * argument.
         */
        private int state;

        public CacheItem(String content, int state) {
            this.content = content;
            this.state = state;
        }
    }
}
