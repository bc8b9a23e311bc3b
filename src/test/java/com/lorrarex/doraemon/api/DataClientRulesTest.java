/*
 * Checks the requests DataClient builds without sending them. Each test calls a DataClient
 * factory, cancels the returned Volley request at once, and compares its method, URL path, query
 * parameters, headers or JSON body with literal expectations. The helpers path, q and assertBody
 * pull those parts out of a request, and area gives a shared AreaRequest builder that each area
 * case extends. The last test checks that the device's UDID validates and that a changed or
 * shortened one does not.
 */
package com.lorrarex.doraemon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Build;

import com.android.volley.Request;
import com.google.gson.JsonParser;
import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.api.model.request.AreaRequest;
import com.lorrarex.doraemon.api.model.request.ChangeAreaNameRequest;
import com.lorrarex.doraemon.api.model.request.DeleteSubjectRequest;
import com.lorrarex.doraemon.api.model.request.HotTilesRequest;
import com.lorrarex.doraemon.api.model.request.JoinedFeedsRequest;
import com.lorrarex.doraemon.api.model.request.MarkAndDeleteFavoriteRequest;
import com.lorrarex.doraemon.api.model.request.MarkerNewsRequest;
import com.lorrarex.doraemon.api.model.request.MessageRequest;
import com.lorrarex.doraemon.api.model.request.OverviewsRequest;
import com.lorrarex.doraemon.api.model.request.PostScoreType;
import com.lorrarex.doraemon.api.model.request.RegisterRequest;
import com.lorrarex.doraemon.api.model.request.ScoreRequest;
import com.lorrarex.doraemon.api.model.request.ScoreType;
import com.lorrarex.doraemon.api.model.request.SendAndDeleteSubjectType;
import com.lorrarex.doraemon.api.model.request.SettingRequest;
import com.lorrarex.doraemon.api.model.request.ShareTarget;
import com.lorrarex.doraemon.api.model.request.ShareTileRequest;
import com.lorrarex.doraemon.api.model.request.TagListRequest;
import com.lorrarex.doraemon.api.model.request.TagType;
import com.lorrarex.doraemon.api.model.request.TagsRequest;
import com.lorrarex.doraemon.api.model.request.TagsType;
import com.lorrarex.doraemon.api.model.request.ThreadDetailRequest;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.SubjectType;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/** What DataClient builds: the URLs, headers and bodies its rules state, and the native UDID. */
public class DataClientRulesTest extends AppTest {

    /**
     * A serves as the tile position and B as the location in most cases, so they appear in the
     * expected strings as 31.5_121.25 and 1.5_2.5.
     */
    private static final LatLong A = new LatLong(31.5, 121.25);
    private static final LatLong B = new LatLong(1.5, 2.5);
    /**
     * Serialises as 31.5_121.25_L14 in query strings and as a point-plus-zoom object in JSON
     * bodies.
     */
    private static final Tile TILE = new Tile(A, ZoomType.L14);

    /** Cancelled at once (so nothing is delivered): only the request DataClient built is looked at. */
    private static <T> Request<T> built(Request<T> request) {
        // Volley delivers nothing for a cancelled request, so the tests can pass null as each
        // factory's last argument.
        request.cancel();
        return request;
    }

    /** The endpoint path and the query of a request, e.g. "/thread/recent" and tile=... */
    private static String path(Request<?> r) {
        // Strips the base URL, found by building the URL for an empty path, then cuts at the first
        // '?'; e.g. base + "/thread/recent?tile=..." gives "/thread/recent".
        String rest = r.getUrl().substring(DataClient.ApiUrlDefine.buildUrl("").length());
        return rest.contains("?") ? rest.substring(0, rest.indexOf('?')) : rest;
    }

    /**
     * Returns the first decoded value of a query parameter, or null when it is absent; repeated
     * parameters are read with getQueryParameters instead.
     */
    private static String q(Request<?> r, String name) {
        return Uri.parse(r.getUrl()).getQueryParameter(name);
    }

    private static void assertBody(String json, Request<?> r) throws Exception {
        // Compares parsed JSON trees, so key order and whitespace in the body do not matter but
        // value types do: "42" and 42 are not equal.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(new String(r.getBody(), StandardCharsets.UTF_8)));
    }

    private static AreaRequest.Builder area() {
        // Every area case shares udid u, limit 20 and offset id 7, which the query shows as
        // offset=7.
        return new AreaRequest.Builder().setUdid("u").setLimit(20).setOffsetThreadId(7);
    }

    @Test
    public void requestsCarryTheClientHeaders() throws Exception {
        // DataClient.headers is a shared static map; its UDID is checked for validity rather than
        // for a fixed value.
        Map<String, String> headers = DataClient.headers;
        assertEquals("1.0.0.1", headers.get("X-Gege-Client-Version"));
        assertEquals("Android", headers.get("X-Gege-Device-Type"));
        assertEquals(Build.VERSION.RELEASE, headers.get("X-Gege-Device-Version"));
        assertEquals("yingyongbao", headers.get("X-Gege-Channel-Name"));
        assertTrue(UDIDUtils.isUDIDValid(headers.get("X-Gege-UDID")));
        assertEquals(Locale.getDefault().getLanguage(), headers.get("Accept-Language"));

        // A built request's headers equal the whole shared map, with nothing added or left out.
        assertEquals(headers, built(DataClient.getProfile("u", null)).getHeaders());
    }

    @Test
    public void tilesAndLocationsAreFormattedAsLatLonZoom() throws Exception {
        // The tile is lat_lon_zoom from the position and zoom type; the location is lat_lon with
        // no zoom.
        Request<?> r = built(DataClient.getAreaSubjects(area().setSubjectType(SubjectType.RECENT)
                .setLatLong(A).setZoomType(ZoomType.L14).setLocation(B).build(), null));
        assertEquals("/thread/recent", path(r));
        assertEquals("31.5_121.25_L14", q(r, "tile"));
        assertEquals("1.5_2.5", q(r, "location"));
        // No position and no zoom: 0_0_L13; a positive region id is sent, no location.
        r = built(DataClient.getAreaSubjects(area().setSubjectType(SubjectType.HOT).setRegionId(3).build(), null));
        assertEquals("/thread/hot", path(r));
        assertEquals("0_0_L13", q(r, "tile"));
        assertEquals("3", q(r, "regionId"));
        assertNull(q(r, "location"));
        // Without a subject type the path is /thread/my, with no region id set no regionId is
        // sent, and the builder's offset id and limit appear as offset and limit.
        r = built(DataClient.getAreaSubjects(area().setZoomType(ZoomType.L0).build(), null));
        assertEquals("/thread/my", path(r));
        assertEquals("0_0_L0", q(r, "tile"));
        assertNull(q(r, "regionId"));
        assertEquals("7", q(r, "offset"));
        assertEquals("20", q(r, "limit"));

        // Several tiles become repeated tile parameters in list order, and the udid sent is the
        // device's own UDID, not the "other" given to the request.
        r = built(DataClient.getOverviews(new OverviewsRequest("other", Arrays.asList(TILE, new Tile(B, ZoomType.L13)), B), null));
        assertEquals(Arrays.asList("31.5_121.25_L14", "1.5_2.5_L13"), Uri.parse(r.getUrl()).getQueryParameters("tile"));
        assertEquals("1.5_2.5", q(r, "location"));
        assertEquals(UDIDUtils.getUDID(), q(r, "udid"));

        // Here a region id of 0 is still sent, unlike the area queries above.
        r = built(DataClient.deleteFavorite(new MarkAndDeleteFavoriteRequest("u", TILE, 0), null));
        assertEquals(Request.Method.DELETE, r.getMethod());
        assertEquals("31.5_121.25_L14", q(r, "tile"));
        assertEquals("0", q(r, "regionId"));
        // An empty name makes changeAreaName a DELETE on /geo/naming; with a name it becomes a
        // POST with a body, as bodiesAndMethods shows.
        r = built(DataClient.changeAreaName(new ChangeAreaNameRequest(TILE, "", "u"), null));
        assertEquals(Request.Method.DELETE, r.getMethod());
        assertEquals("/geo/naming", path(r));
        assertEquals("31.5_121.25_L14", q(r, "tile"));
        assertEquals("1.5_2.5", q(built(DataClient.getRandomHotTile(new HotTilesRequest("u", B), null)), "location"));
        // endsWith fixes the parameter order as udid, limit, location and shows that an offset of
        // 0 is left out.
        r = built(DataClient.getThreadDetail(new ThreadDetailRequest(42, "u", 0, 20, B), null));
        assertTrue(r.getUrl().endsWith("/threadchat/42?udid=u&limit=20&location=1.5_2.5"));
        // A nonzero offset is sent, and a null location is accepted.
        assertEquals("9", q(built(DataClient.getThreadDetail(new ThreadDetailRequest(42, "u", 9, 20, null), null)), "offset"));

        // With region id 0 the share info is asked for by tile; with region id 2 the region id
        // takes the tile's place.
        r = built(DataClient.getTileShareInfo(new ShareTileRequest(ShareTarget.WEIBO, TILE, 0), null));
        assertEquals("31.5_121.25_L14", q(r, "tile"));
        assertEquals("WEIBO", q(r, "target"));
        r = built(DataClient.getTileShareInfo(new ShareTileRequest(ShareTarget.WEIBO, TILE, 2), null));
        assertNull(q(r, "tile"));
        assertEquals("2", q(r, "regionId"));
    }

    @Test
    public void queryParametersPathsAndPaging() {
        // The out-of-range values 0 and -5 come out as limit 1 and offset 0.
        Request<?> r = built(DataClient.getTags(new TagsRequest("u", 0, -5, TagsType.RECENT), null));
        assertEquals("/tag/recent", path(r));
        assertEquals("1", q(r, "limit"));
        assertEquals("0", q(r, "offset"));
        // A null tags type falls back to the expired path.
        assertEquals("/tag/expired", path(built(DataClient.getTags(new TagsRequest("u", 5, 2, null), null))));
        // Long.MAX_VALUE passes through as its decimal text, with no overflow or clamping.
        r = built(DataClient.getTagSubjects(new TagListRequest.Builder().setTagId(4).setTagType(TagType.HOT).setLimit(20)
                .setOffset(Long.MAX_VALUE).setUdid("u").build(), null));
        assertEquals("/thread/hot", path(r));
        assertEquals("4", q(r, "tagId"));
        assertEquals(String.valueOf(Long.MAX_VALUE), q(r, "offset"));

        // Tag ids become repeated id parameters, while the thread ids below are joined by commas
        // into one id parameter.
        r = built(DataClient.getTagsByIds(Arrays.asList(3L, 7L), null));
        assertEquals(Arrays.asList("3", "7"), Uri.parse(r.getUrl()).getQueryParameters("id"));
        r = built(DataClient.getThreadsByIds(new MarkerNewsRequest.Builder().setUdid("u")
                .setThreadIds(Arrays.asList(12L, 34L, 56L)).build(), null));
        assertEquals("/thread", path(r));
        assertEquals("12,34,56", q(r, "id"));
        // An unset message offset is left out rather than sent as 0.
        assertNull(q(built(DataClient.getMessages(new MessageRequest.Builder().setUdid("u").setLimit(20).build(), null)), "offset"));
        assertEquals("99", q(built(DataClient.getMessages(new MessageRequest.Builder().setUdid("u").setOffset(99).build(), null)), "offset"));
        assertEquals("1234", q(built(DataClient.getJoinedFeeds(new JoinedFeedsRequest("u", 1234, 20), null)), "offset"));

        // The subject type picks the path segment, topic or comment, the id goes in the path, and
        // udid is the only query parameter.
        assertTrue(built(DataClient.deleteSubject(new DeleteSubjectRequest(SendAndDeleteSubjectType.TOPIC, "9", "u"), null))
                .getUrl().endsWith("/topic/9?udid=u"));
        assertTrue(built(DataClient.deleteSubject(new DeleteSubjectRequest(SendAndDeleteSubjectType.COMMENT, "9", "u"), null))
                .getUrl().endsWith("/comment/9?udid=u"));

        // The upgrade check sends deviceType in lower case, while the online config below sends it
        // capitalised as Android.
        r = built(DataClient.checkUpgrade(null));
        assertEquals("/release", path(r));
        assertEquals("yingyongbao", q(r, "channel"));
        assertEquals("android", q(r, "deviceType"));
        assertEquals("1.0.0.1", q(r, "clientVersion"));
        assertEquals("Android", q(built(DataClient.getOnlineConfig(null)), "deviceType"));
        // Region id 0 is sent for map topics, together with the device's UDID.
        r = built(DataClient.getMapTopics(0, null));
        assertEquals("0", q(r, "regionId"));
        assertEquals(UDIDUtils.getUDID(), q(r, "udid"));
    }

    @Test
    public void bodiesAndMethods() throws Exception {
        // paths lists the expected endpoints in ScoreType declaration order, because the loop
        // picks each type by values()[i].
        String[] paths = {"/topic/up", "/topic/down", "/comment/up", "/comment/down"};
        for (int i = 0; i < 4; i++) {
            Request<?> r = built(DataClient.postScore(new ScoreRequest(ScoreType.values()[i], B, "u", 42), null));
            assertEquals(Request.Method.PUT, r.getMethod());
            assertEquals(paths[i], path(r));
            // The numeric id 42 is sent as the string "42", and the location B becomes a point
            // object with lat and lon.
            assertBody("{\"udid\":\"u\",\"id\":\"42\",\"point\":{\"lat\":1.5,\"lon\":2.5}}", r);
        }
        // A null score type ends at /comment/down, the same endpoint as the fourth enum value.
        assertEquals("/comment/down", path(built(DataClient.postScore(new ScoreRequest(null, B, "u", 42), null))));

        String tile = "{\"point\":{\"lat\":31.5,\"lon\":121.25},\"zoom\":\"L14\"}";
        // The two-argument constructor leaves regionId out of the body; the three-argument one
        // with 0 writes "regionId":0.
        assertBody("{\"udid\":\"u\",\"tile\":" + tile + "}", built(DataClient.markFavorite(new MarkAndDeleteFavoriteRequest("u", TILE), null)));
        assertBody("{\"udid\":\"u\",\"tile\":" + tile + ",\"regionId\":0}",
                built(DataClient.markFavorite(new MarkAndDeleteFavoriteRequest("u", TILE, 0), null)));
        Request<?> r = built(DataClient.changeAreaName(new ChangeAreaNameRequest(TILE, "Home", "u"), null));
        assertEquals(Request.Method.POST, r.getMethod());
        assertBody("{\"udid\":\"u\",\"tile\":" + tile + ",\"name\":\"Home\"}", r);
        // The push flag is sent as the string "false", not as a JSON boolean.
        assertBody("{\"udid\":\"u\",\"push\":\"false\"}", built(DataClient.updateSettings(new SettingRequest("u", false), null)));
        // The version strings given to the constructor go into the body unchanged, and deviceType
        // is always Android.
        assertBody("{\"udid\":\"u\",\"deviceType\":\"Android\",\"deviceVersion\":\"35\",\"clientVersion\":\"1.0.0.1\",\"igetuiToken\":\"t\"}",
                built(DataClient.registerUser(new RegisterRequest("u", "35", "1.0.0.1", "t"), null)));
        // postScoreByType posts only the udid; the type picks the path, and null maps to /share.
        r = built(DataClient.postScoreByType("u", PostScoreType.LAUNCH, null));
        assertEquals("/launch", path(r));
        assertBody("{\"udid\":\"u\"}", r);
        assertEquals("/share", path(built(DataClient.postScoreByType("u", null, null))));
    }

    @Test
    public void nativeUdidRoundTrip() throws Exception {
        newDevice();
        String udid = UDIDUtils.getUDID();
        assertTrue(UDIDUtils.isUDIDValid(udid));
        // Flipping the character at index 5 between 0 and 1 always changes it, so a single altered
        // character must fail validation.
        String changed = udid.substring(0, 5) + (udid.charAt(5) == '0' ? '1' : '0') + udid.substring(6);
        assertFalse(UDIDUtils.isUDIDValid(changed));
        // A UDID cut to its first 32 characters is rejected as well.
        assertFalse(UDIDUtils.isUDIDValid(udid.substring(0, 32)));
    }
}
