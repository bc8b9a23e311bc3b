/*
 * Holds app settings and cached data in one private SharedPreferences file, exposed as static
 * getter and setter pairs that each read or write one key. initPreferences must run before any
 * accessor, because every accessor goes through the shared preferences field. Simple values are
 * stored directly and read back with a default. The location, splash configs, favorite-icon map
 * and bonus are stored as Gson JSON strings and parsed again on each read. Writes use apply, so
 * they reach memory at once and disk later.
 */
package com.lorrarex.doraemon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lorrarex.doraemon.api.model.response.Bonus;
import com.lorrarex.doraemon.api.model.response.SplashConfig;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Config {
    /**
     * Null until initPreferences runs; any accessor called earlier throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void initPreferences(Context context) {
        preferences = context.getSharedPreferences("doraemon_config", Context.MODE_PRIVATE);
    }

    /**
     * Assigned only inside getChannel, so the first call fixes it to the default.
     */
    private static String channel;

    /**
     * Lazily fills the channel with a fixed default the first time it is empty.
     */
    public static synchronized String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = "yingyongbao";
        }
        return channel;
    }

    public static synchronized int getScore() {
        // Returns 0 when no score has been saved.
        return preferences.getInt("score", 0);
    }

    public static synchronized void setScore(int score) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("score", score);
        editor.apply();
    }

    public static synchronized LatLong getLastKnownLocation() {
        // A missing key returns null; a stored value is the JSON written by setLastKnownLocation.
        String value = preferences.getString("last_known_location", null);
        if (value == null) {
            return null;
        }
        // A new Gson is built on each call; no parser instance is shared between accessors.
        return new Gson().fromJson(value, LatLong.class);
    }

    public static synchronized void setLastKnownLocation(LatLong lastKnownLocation) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_known_location", new Gson().toJson(lastKnownLocation));
        editor.apply();
    }

    public static synchronized void setFirstInApp(boolean isFirstInApp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_first_in_app", isFirstInApp);
        editor.apply();
    }

    public static synchronized boolean isFirstInApp() {
        // Defaults to false, so a fresh install reports false until setFirstInApp(true) is called.
        return preferences.getBoolean("is_first_in_app", false);
    }

    public static synchronized void setPostTitle(String postTitle) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("post_title", postTitle);
        editor.apply();
    }

    public static synchronized String getPostTitle() {
        return preferences.getString("post_title", null);
    }

    public static synchronized void setPush(boolean isPush) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_push", isPush);
        editor.apply();
    }

    public static synchronized boolean isPush() {
        // Push, open sound and keep photo default to true when never set, unlike the guide flags
        // below, which default to false.
        return preferences.getBoolean("is_push", true);
    }

    public static synchronized void setOpenSound(boolean isOpenSound) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_open_sound", isOpenSound);
        editor.apply();
    }

    public static synchronized boolean isOpenSound() {
        return preferences.getBoolean("is_open_sound", true);
    }

    public static synchronized void setKeepPhoto(boolean keepPhoto) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("keep_photo", keepPhoto);
        editor.apply();
    }

    public static synchronized boolean isKeepPhoto() {
        return preferences.getBoolean("keep_photo", true);
    }

    /**
     * Each has-played guide pair follows the same pattern: the setter records whether a guide was
     * shown, and the getter reports false until it has been set.
     */
    public static synchronized void setHasPlayedLocationPermissionGuide(boolean played) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_played_location_permission_guide", played);
        editor.apply();
    }

    public static synchronized boolean isHasPlayedLocationPermissionGuide() {
        return preferences.getBoolean("has_played_location_permission_guide", false);
    }

    public static synchronized void setHasPlayedMapGuide(boolean played) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_played_map_guide", played);
        editor.apply();
    }

    public static synchronized boolean isHasPlayedMapGuide() {
        return preferences.getBoolean("has_played_map_guide", false);
    }

    public static synchronized void setHasPlayedCurrentSquareGuide(boolean played) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_played_current_square_guide", played);
        editor.apply();
    }

    public static synchronized boolean isHasPlayedCurrentSquareGuide() {
        return preferences.getBoolean("has_played_current_square_guide", false);
    }

    public static synchronized void setHasPlayedImageDetailGuide(boolean played) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_played_image_detail_guide", played);
        editor.apply();
    }

    public static synchronized boolean isHasPlayedImageDetailGuide() {
        return preferences.getBoolean("has_played_image_detail_guide", false);
    }

    public static synchronized void setHasPlayedTextDetailGuide(boolean played) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_played_text_detail_guide", played);
        editor.apply();
    }

    public static synchronized boolean isHasPlayedTextDetailGuide() {
        return preferences.getBoolean("has_played_text_detail_guide", false);
    }

    public static synchronized void setHasPlayedDetailGuide(boolean played) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_played_detail_guide", played);
        editor.apply();
    }

    public static synchronized boolean isHasPlayedDetailGuide() {
        return preferences.getBoolean("has_played_detail_guide", false);
    }


    public static synchronized void setHasPlayedPinkSquareGuide(boolean played) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_played_pink_square_guide", played);
        editor.apply();
    }

    public static synchronized boolean isHasPlayedPinkSquareGuide() {
        return preferences.getBoolean("has_played_pink_square_guide", false);
    }

    /**
     * Stored as given; getPushClientId reads it back, defaulting to an empty string.
     */
    public static synchronized void setPushClientId(String clientId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("push_client_id", clientId);
        editor.apply();
    }

    public static synchronized void setCheckUpgradeTime(long checkUpgradeTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("check_upgrade_time", checkUpgradeTime);
        editor.apply();
    }

    public static synchronized long getDownloadApkId() {
        // Returns -1 when no download id has been saved.
        return preferences.getLong("download_apk_id", -1);
    }

    public static synchronized void setDownloadApkId(long downloadApkId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("download_apk_id", downloadApkId);
        editor.apply();
    }

    public static synchronized long getLastFetchSplashTimestamp() {
        // Returns 0 when splash configs have never been fetched.
        return preferences.getLong("last_fetch_splash_timestamp", 0);
    }

    public static synchronized void setLastFetchSplashTimestamp(long timestamp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_fetch_splash_timestamp", timestamp);
        editor.apply();
    }

    public static synchronized void setSplashConfigs(List<SplashConfig> splashConfigs) {
        SharedPreferences.Editor editor = preferences.edit();
        // An empty list is stored as an empty string, which getSplashConfigs treats as absent.
        editor.putString("splash_configs",
                splashConfigs.isEmpty() ? "" : new Gson().toJson(splashConfigs));
        editor.apply();
    }


    /**
     * Returns null, not an empty list, when nothing or an empty list was saved, so callers must
     * check for null.
     */
    public static synchronized List<SplashConfig> getSplashConfigs() {
        String splashs = preferences.getString("splash_configs", "");
        List<SplashConfig> splashConfs = null;
        if (!TextUtils.isEmpty(splashs)) {
            Log.e("tag","tag:"+ splashs);
            // The TypeToken subclass keeps the List<SplashConfig> element type, which erasure
            // would lose with a plain List.class, so elements come back as SplashConfig objects.
            splashConfs = new Gson().fromJson(splashs, new SplashConfigListToken().getType());
        }
        return splashConfs;
    }

    public static synchronized void setActivate(boolean isActivate) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_activate", isActivate);
        editor.apply();
    }

    public static synchronized boolean isActivate() {
        // Stays false until setActivate(true) is called.
        return preferences.getBoolean("is_activate", false);
    }

    public static synchronized long getCheckUpgradeTime() {
        // Returns 0 when no upgrade check has been recorded.
        return preferences.getLong("check_upgrade_time", 0);
    }

    public static synchronized String getPushClientId() {
        return preferences.getString("push_client_id", "");
    }

    public static synchronized void setPostTime(long postTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("post_time", postTime);
        editor.apply();
    }

    /**
     * 0 until the first post.
     */
    public static synchronized long getPostTime() {
        return preferences.getLong("post_time", 0);
    }

    public static synchronized void setFilterName(String filter) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("filter_name", filter);
        editor.apply();
    }

    public static synchronized String getFilterName() {
        // Returns an empty string when no filter has been chosen.
        return preferences.getString("filter_name", "");
    }



    public static synchronized void setLastLocationSuccessTime(long timestamp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_location_success_time", timestamp);
        editor.apply();
    }

    public static synchronized long getLastLocationSuccessTime() {
        // Returns 0 when no location fix has been recorded.
        return preferences.getLong("last_location_success_time", 0);
    }

    public static synchronized void setFavoriteIconIndex(Map<TileRegion, Integer> index) {
        SharedPreferences.Editor editor = preferences.edit();
        // Gson writes each non-primitive map key with String.valueOf, which here calls
        // TileRegion.toString, so each key becomes a JSON text string.
        editor.putString("favorite_icon_index", new Gson().toJson(index));
        editor.apply();
    }

    public static synchronized Map<TileRegion, Integer> getFavoriteIconIndex() {
        String indexString = preferences.getString("favorite_icon_index", null);
        Map<TileRegion, Integer> index;
        if (indexString == null) {
            // With nothing saved, a new empty mutable HashMap is returned rather than null.
            index = new HashMap<>();
        } else {
            GsonBuilder builder = new GsonBuilder();
            // The custom deserializer turns each key string back into a TileRegion; the Integer
            // values use Gson's defaults.
            builder.registerTypeAdapter(TileRegion.class ,  new TileDeserializer());
            Gson mGson = builder.create();
            index = mGson.fromJson(indexString,
                    new FavoriteIconIndexToken().getType());
        }
        return index;
    }

    public static synchronized void setBonus(Bonus bonus) {
        SharedPreferences.Editor editor = preferences.edit();
        // Overwrites any previously saved bonus.
        editor.putString("bonus", new Gson().toJson(bonus));
        editor.apply();
    }

    /**
     * Reading also expires the bonus: if now lies outside its start-to-end window, the key is
     * removed and null is returned. Example: with start 1000, end 2000 and now 2500, 2500 > 2000,
     * so the bonus is deleted. The boundary times themselves count as valid.
     */
    public static synchronized Bonus getBonus() {
        String bonusString = preferences.getString("bonus", null);
        Bonus bonus;
        if (bonusString == null) {
            bonus = null;
        } else {
            bonus = new Gson().fromJson(bonusString, Bonus.class);
            long currentTimeStamp = System.currentTimeMillis();
            if (currentTimeStamp < bonus.getStartTimestamp() || currentTimeStamp > bonus.getEndTimestamp()) {
                // clear the invalid bonus
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("bonus");
                editor.apply();
                bonus = null;
            }
        }
        return bonus;
    }

    /**
     * Removes the bonus whatever its time window.
     */
    public static synchronized void clearBonus() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("bonus");
        editor.apply();
    }

    /**
     * Not synchronized; edits made through the returned instance bypass the class lock used by the
     * other accessors.
     */
    public static SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Map key that pairs a region id with a tile; its toString JSON is the form in which it is
     * stored as a favorite-icon key.
     */
    public static final class TileRegion implements Serializable {
        public long regionId;
        public Tile tile;

        @Override
        public String toString() {
            // Serializes both public fields into JSON text.
            return new Gson().toJson(this);
        }
    }

    // map keys are stored as the JSON text of a TileRegion
    private static class TileDeserializer implements JsonDeserializer<TileRegion> {
        @Override
        public TileRegion deserialize(JsonElement json, Type typeOfT,
                                      JsonDeserializationContext context) {
            // The key arrives as a JSON string element, so getAsString yields the nested JSON
            // text, which a plain Gson then parses into a TileRegion.
            final String tileString = json.getAsString();
            return new Gson().fromJson(tileString, TileRegion.class);
        }
    }
}
