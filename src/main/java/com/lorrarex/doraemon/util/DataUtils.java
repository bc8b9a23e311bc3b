/*
 * Helpers for Overview lists and tile share links. An overview is matched by region id when it has
 * a region, and by tile otherwise; the contains, find, add and remove helpers all apply that
 * split. Share URLs are built on a fixed host, and incoming URLs are normalized back to accepted
 * tile links, either directly or from a URL fragment. Two checks read sticky EventBus events for
 * the current location and current square, so their answers depend on those events having been
 * posted.
 */
package com.lorrarex.doraemon.util;

import android.net.Uri;
import android.text.TextUtils;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DataUtils {
    /**
     * Query parameter names used by buildTileUrl.
     */
    private static String latParam = "lat";
    private static String lonParam = "lon";
    private static String zoomParam = "zoom";
    private static String regionIdParam = "regionId";

    /**
     * A null list gives false; the overview itself must be non-null, because its region is read
     * first.
     */
    public static boolean containsOverview(Collection<Overview> list, Overview overview) {
        boolean contains = false;
        if (list != null) {
            if (overview.getRegion() == null) {
                contains = findOverviewByTile(list, overview.getTile()) != null;
            } else {
                contains = containsRegionOverview(list, overview);
            }
        }
        return contains;
    }

    /**
     * Returns the first region-less overview whose tile equals the given one, or null; overviews
     * that have a region are skipped.
     */
    public static Overview findOverviewByTile(Collection<Overview> list, Tile tile) {
        Overview target = null;
        for (Overview overview : list) {
            if (overview.getRegion() == null && overview.getTile().equals(tile)) {
                target = overview;
                break;
            }
        }
        return target;
    }

    /**
     * Returns false for a null or region-less overview; otherwise returns true as soon as any
     * entry has a region with the same id.
     */
    public static boolean containsRegionOverview(Collection<Overview> list, Overview overview) {
        boolean contains = false;
        if (overview != null && overview.getRegion() != null) {
            for (Overview o : list) {
                if (o.getRegion() != null && o.getRegion().getId() == overview.getRegion().getId()) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Inserts only when no matching overview exists and reports whether it did; index must lie
     * within 0 to size.
     */
    public static boolean addOverviewAt(List<Overview> list, Overview overview, int index) {
        boolean result = false;
        if (!containsOverview(list, overview)) {
            list.add(index, overview);
            result = true;
        }
        return result;
    }

    /**
     * Removes at most the first match. A region overview matches by region id. A tile overview
     * matches any entry whose tile falls in the same tile at the given overview's zoom, as checked
     * by MapUtils.isInSameTile, including entries that have a region.
     */
    public static boolean removeOverview(Collection<Overview> list, Overview overview) {
        Iterator<Overview> iterator = list.iterator();
        if (overview.getRegion() != null) {
            while (iterator.hasNext()) {
                Overview value = iterator.next();
                if (value.getRegion() != null
                        && overview.getRegion().getId() == value.getRegion().getId()) {
                    iterator.remove();
                    return true;
                }
            }
        } else {
            while (iterator.hasNext()) {
                Overview value = iterator.next();
                if (MapUtils.isInSameTile(value.getTile().getLatLong(), overview.getTile().getLatLong(), overview.getTile().getZoomType())) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Caps the shown count: 20 gives "20", 21 gives "20+".
     */
    public static String formatCount(int count) {
        return count <= 20 ? String.valueOf(count) : "20+";
    }

    public static boolean isInCurrentLocation(Overview overview) {
        GetCurrentLocationEvent event = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        // With no overview or no known location, the answer defaults to true.
        if (overview == null || event == null) {
            return true;
        } else if (overview.getRegion() != null) {
            return overview.getRegion().isInRegion(event.getCurrentLocation());
        } else {
            return overview.getTile().isInTile(event.getCurrentLocation());
        }
    }

    public static String buildTileUrl(Tile tile, long regionId) {
        Uri.Builder builder = Uri.parse("http://share.example").buildUpon();
        builder.path("/facade/tile");
        if (tile != null) {
            builder.appendQueryParameter(latParam, String.valueOf(tile.getLatLong().latitude));
            builder.appendQueryParameter(lonParam, String.valueOf(tile.getLatLong().longitude));
            builder.appendQueryParameter(zoomParam, tile.getZoomType().toString());
        }
        if (regionId > 0) {
            builder.appendQueryParameter(regionIdParam, String.valueOf(regionId));
        }
        return builder.build().toString();
    }

    public static String buildTagUrl(long articleId) {
        Uri.Builder builder = Uri.parse("http://share.example").buildUpon();
        // An article id of 0 or less leaves the bare host URL.
        if (articleId > 0) {
            builder.path("/facade/tag/" + String.valueOf(articleId));
        }
        return builder.build().toString();
    }

    public static String normalizeUrl(String url) {
        try {
            URI uri = URI.create(url);
            String tileUri = validateTileUri(uri);
            if (!TextUtils.isEmpty(tileUri)) {
                // this url is a tile url, return directly.
                url = tileUri;
            } else if (!TextUtils.isEmpty(uri.getFragment())) {
                // this url is user shared url, we need to process the data with the fragment
                URI fragmentUri = URI.create(uri.getFragment());
                url = validateTileUri(fragmentUri);
            } else {
                url = "";
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    private static String validateTileUri(URI uri) {
        if ("/".equals(uri.getPath())
                && "tile".equals(uri.getHost())
                && "mapapp".equals(uri.getScheme())) {
            // this is a deep link with the app's own scheme
            return uri.toString();
        }

        if ("/facade/tile".equals(uri.getPath())
                && "share.example".equals(uri.getHost())
                && "http".equals(uri.getScheme())) {
            // this is a shared web link to a tile
            return uri.toString();
        }

        return "";
    }

    public static String formatLatLong(LatLong latLong) {
        String suffixLat = latLong.latitude >= 0 ? "°N" : "°S";
        String suffixLon = latLong.longitude >= 0 ? "°E" : "°W";
        // Example: (31.234, -121.5) gives "31.23°N~-121.50°W", so the minus sign stays next to the
        // suffix. String.format uses the default locale, so the decimal separator can vary.
        return String.format("%.2f%s~%.2f%s", latLong.latitude, suffixLat, latLong.longitude, suffixLon);
    }

    /**
     * False when no CurrentSquareEvent has been posted; a positive regionId is checked by region,
     * otherwise the tile is checked.
     */
    public static boolean isCurrentSquare(Tile tile, long regionId) {
        boolean isCurrentSquare = false;
        CurrentSquareEvent event = EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class);
        if (event != null) {
            if (regionId > 0) {
                isCurrentSquare = event.isCurrentSquare(regionId);
            } else {
                isCurrentSquare = event.isCurrentSquare(tile);
            }
        }
        return isCurrentSquare;
    }

}
