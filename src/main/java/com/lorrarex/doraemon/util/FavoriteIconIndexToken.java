/*
 * Gson type token for the Map<TileRegion, Integer> favorite-icon index that Config reads.
 */
package com.lorrarex.doraemon.util;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class FavoriteIconIndexToken extends TypeToken<Map<Config.TileRegion, Integer>> {
}
