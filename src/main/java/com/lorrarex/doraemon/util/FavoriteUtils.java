package com.lorrarex.doraemon.util;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.event.GetFavoritesEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Favourite squares: whether a square is one (from the sticky GetFavoritesEvent), and the colour
 * and icon of its button. Each favourite keeps the look it got first, stored in Config.
 */
public class FavoriteUtils {

    private static final int[] BUTTON_COLORS = {
            R.color.pink, R.color.blue, R.color.green, R.color.purple
    };

    private static final int[] ICONS = {
            R.drawable.favorite_icon_1, R.drawable.favorite_icon_2,
            R.drawable.favorite_icon_3, R.drawable.favorite_icon_4
    };

    /** False while no favourites have been loaded. */
    public static boolean isOverviewFavorite(Overview overview) {
        GetFavoritesEvent event = EventBus.getDefault().getStickyEvent(GetFavoritesEvent.class);
        return event != null && DataUtils.containsOverview(event.getFavorites(), overview);
    }

    /** False while no favourites have been loaded. */
    public static boolean isTileFavorite(Tile tile) {
        GetFavoritesEvent event = EventBus.getDefault().getStickyEvent(GetFavoritesEvent.class);
        return event != null && DataUtils.findOverviewByTile(event.getFavorites(), tile) != null;
    }

    /** A colour resource id. */
    public static int getButtonColor(Overview overview) {
        return BUTTON_COLORS[getIndex(overview) % BUTTON_COLORS.length];
    }

    /** A drawable resource id. */
    public static int getFavoriteIcon(Overview overview) {
        return ICONS[getIndex(overview) % ICONS.length];
    }

    /**
     * The square's stored index. A square seen for the first time gets the next index and it is
     * stored.
     */
    private static synchronized int getIndex(Overview overview) {
        long regionId = overview.getRegion() == null ? 0 : overview.getRegion().getId();
        Map<Config.TileRegion, Integer> index = Config.getFavoriteIconIndex();
        int next = 0;
        for (Map.Entry<Config.TileRegion, Integer> entry : index.entrySet()) {
            Config.TileRegion key = entry.getKey();
            if (key.regionId == regionId && overview.getTile().equals(key.tile)) {
                return entry.getValue();
            }
            next = Math.max(next, entry.getValue() + 1);
        }
        Config.TileRegion key = new Config.TileRegion();
        key.regionId = regionId;
        key.tile = overview.getTile();
        index.put(key, next);
        Config.setFavoriteIconIndex(index);
        return next;
    }
}
