package com.lorrarex.doraemon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.api.model.request.AreaRequest;
import com.lorrarex.doraemon.api.model.request.ChangeAreaNameRequest;
import com.lorrarex.doraemon.api.model.request.DeleteSubjectRequest;
import com.lorrarex.doraemon.api.model.request.HotTilesRequest;
import com.lorrarex.doraemon.api.model.request.JoinedFeedsRequest;
import com.lorrarex.doraemon.api.model.request.LogRequest;
import com.lorrarex.doraemon.api.model.request.MarkAndDeleteFavoriteRequest;
import com.lorrarex.doraemon.api.model.request.MarkerNewsRequest;
import com.lorrarex.doraemon.api.model.request.MessageRequest;
import com.lorrarex.doraemon.api.model.request.OverviewsRequest;
import com.lorrarex.doraemon.api.model.request.PostScoreType;
import com.lorrarex.doraemon.api.model.request.PutCurrent;
import com.lorrarex.doraemon.api.model.request.RegisterRequest;
import com.lorrarex.doraemon.api.model.request.ReportPost;
import com.lorrarex.doraemon.api.model.request.ScoreRequest;
import com.lorrarex.doraemon.api.model.request.ScoreType;
import com.lorrarex.doraemon.api.model.request.SendAndDeleteSubjectType;
import com.lorrarex.doraemon.api.model.request.SendSubjectRequest;
import com.lorrarex.doraemon.api.model.request.SettingRequest;
import com.lorrarex.doraemon.api.model.request.ShareAppRequest;
import com.lorrarex.doraemon.api.model.request.ShareTagRequest;
import com.lorrarex.doraemon.api.model.request.ShareTarget;
import com.lorrarex.doraemon.api.model.request.ShareThreadRequest;
import com.lorrarex.doraemon.api.model.request.ShareTileRequest;
import com.lorrarex.doraemon.api.model.request.TagListRequest;
import com.lorrarex.doraemon.api.model.request.TagType;
import com.lorrarex.doraemon.api.model.request.TagsRequest;
import com.lorrarex.doraemon.api.model.request.TagsType;
import com.lorrarex.doraemon.api.model.request.ThreadDetailRequest;
import com.lorrarex.doraemon.api.model.request.UploadMediaType;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Activate;
import com.lorrarex.doraemon.api.model.response.AreaName;
import com.lorrarex.doraemon.api.model.response.GlobalSummary;
import com.lorrarex.doraemon.api.model.response.JoinedFeed;
import com.lorrarex.doraemon.api.model.response.MapTopic;
import com.lorrarex.doraemon.api.model.response.MapTopics;
import com.lorrarex.doraemon.api.model.response.MarkFavoriteResponse;
import com.lorrarex.doraemon.api.model.response.MediaType;
import com.lorrarex.doraemon.api.model.response.MessageSummary;
import com.lorrarex.doraemon.api.model.response.NotificationMessage;
import com.lorrarex.doraemon.api.model.response.OnlineConfig;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.RandomHotTile;
import com.lorrarex.doraemon.api.model.response.Score;
import com.lorrarex.doraemon.api.model.response.ScoreResponse;
import com.lorrarex.doraemon.api.model.response.SendSubjectResponse;
import com.lorrarex.doraemon.api.model.response.Settings;
import com.lorrarex.doraemon.api.model.response.ShareInfo;
import com.lorrarex.doraemon.api.model.response.SplashConfig;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.api.model.response.SubjectType;
import com.lorrarex.doraemon.api.model.response.Subjects;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.api.model.response.Tags;
import com.lorrarex.doraemon.api.model.response.TagsDescription;
import com.lorrarex.doraemon.api.model.response.ThreadChat;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.api.model.response.Upgrade;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.stub.Backend;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Every DataClient call group, through the real DataClient and RequestQueue to the backend stand-in. */
public class DataClientServerTest extends AppTest {

    static SendSubjectRequest.Builder topic(LatLong at, String text, String udid) {
        return new SendSubjectRequest.Builder().setLatLong(at).setText(text).setUdid(udid)
                .setSendAndDeleteSubjectType(SendAndDeleteSubjectType.TOPIC);
    }

    static Post send(SendSubjectRequest.Builder request) {
        return DataClientServerTest.<SendSubjectResponse>call(
                a -> DataClient.sendSubject(request.build(), a)).getPost();
    }

    static Post comment(long threadId, LatLong at, String text, String udid) {
        return send(new SendSubjectRequest.Builder().setLatLong(at).setText(text).setUdid(udid).setThreadId(threadId)
                .setSendAndDeleteSubjectType(SendAndDeleteSubjectType.COMMENT));
    }

    static List<Subject> area(SubjectType type, LatLong tile, long regionId, long offset, int limit, String udid) {
        AreaRequest request = new AreaRequest.Builder().setUdid(udid).setSubjectType(type).setZoomType(ZoomType.L13)
                .setLatLong(tile).setRegionId(regionId).setOffsetThreadId(offset).setLimit(limit).build();
        return DataClientServerTest.<Subjects>call(a -> DataClient.getAreaSubjects(request, a)).getThreads();
    }

    static String text(Subject s) {
        return s.getPosts().get(0).getContentText();
    }

    @Test
    public void postThenList() {
        LatLong here = new LatLong(10.001, 20.001);
        String me = UDIDUtils.getUDID();
        Post first = send(topic(here, "first", me).setTitle("Hello"));
        Post second = send(topic(here, "second", me));
        Post reply = comment(first.getId(), here, "a reply", "list-other");
        assertTrue(reply.isComment());

        List<Subject> page = area(SubjectType.RECENT, here, 0, Long.MAX_VALUE, 1, me);
        assertEquals(1, page.size());
        assertEquals("second", text(page.get(0)));
        page = area(SubjectType.RECENT, here, 0, second.getId(), 10, me);
        assertEquals(1, page.size());
        assertEquals("Hello", page.get(0).getMeta().getTitle());
        assertEquals(1, page.get(0).getMeta().getComments());
        assertEquals(2, area(SubjectType.MY, here, 0, Long.MAX_VALUE, 20, me).size());
        assertEquals(0, area(SubjectType.MY, here, 0, Long.MAX_VALUE, 20, "list-other").size());

        MarkerNewsRequest byIds = new MarkerNewsRequest.Builder().setUdid(me)
                .setThreadIds(Arrays.asList(first.getId(), second.getId())).build();
        assertEquals(2, DataClientServerTest.<Subjects>call(a -> DataClient.getThreadsByIds(byIds, a)).getThreads().size());

        ThreadChat chat = call(a -> DataClient.getThreadDetail(new ThreadDetailRequest(first.getId(), "list-other", 0, 20, here), a));
        assertEquals("first", chat.getTopic().getContentText());
        assertFalse(chat.getTopic().isMine());
        assertEquals("a reply", chat.getPosts().get(0).getContentText());
        assertTrue(chat.getPosts().get(0).isMine());
        assertEquals(1, chat.getMeta().getLocalViews());
    }

    @Test
    public void voteTwice() {
        LatLong here = new LatLong(10.101, 20.101);
        Post topic = send(topic(here, "vote on me", "vote-author"));
        String me = UDIDUtils.getUDID();
        ScoreResponse up = call(a -> DataClient.postScore(new ScoreRequest(ScoreType.TOPIC_UP, here, me, topic.getId()), a));
        assertEquals(1, up.getScore());
        assertEquals(409, status(a -> DataClient.postScore(new ScoreRequest(ScoreType.TOPIC_DOWN, here, me, topic.getId()), a)));
        ScoreResponse down = call(a -> DataClient.postScore(new ScoreRequest(ScoreType.TOPIC_DOWN, here, "vote-other", topic.getId()), a));
        assertEquals(0, down.getScore());

        Post reply = comment(topic.getId(), here, "vote on my comment", "vote-author");
        ScoreResponse commentDown = call(a -> DataClient.postScore(new ScoreRequest(ScoreType.COMMENT_DOWN, here, me, reply.getId()), a));
        assertEquals(-1, commentDown.getScore());
        ThreadChat chat = call(a -> DataClient.getThreadDetail(new ThreadDetailRequest(topic.getId(), me, 0, 20, null), a));
        assertEquals("UP", chat.getTopic().getScoreActionType().name());
        assertEquals("DOWN", chat.getPosts().get(0).getScoreActionType().name());
    }

    @Test
    public void favouriteThenUnfavourite() {
        String me = "fav-device";
        Tile tile = new Tile(new LatLong(10.201, 20.201), ZoomType.L13);
        DataClientServerTest.<MarkFavoriteResponse>call(a -> DataClient.markFavorite(new MarkAndDeleteFavoriteRequest(me, tile), a));
        List<Overview> favorites = call(a -> DataClient.getFavorites(me, a));
        assertEquals(1, favorites.size());
        assertTrue(favorites.get(0).isFavorite());
        assertTrue(tile.equals(favorites.get(0).getTile()));

        call(a -> DataClient.deleteFavorite(new MarkAndDeleteFavoriteRequest(me, tile), a));
        assertTrue(DataClientServerTest.<List<Overview>>call(a -> DataClient.getFavorites(me, a)).isEmpty());
    }

    @Test
    public void nameThenClear() {
        Tile tile = new Tile(new LatLong(10.301, 20.301), ZoomType.L13);
        String me = UDIDUtils.getUDID();
        assertEquals("Corner", DataClientServerTest.<AreaName>call(
                a -> DataClient.changeAreaName(new ChangeAreaNameRequest(tile, "Corner", me), a)).getName());
        OverviewsRequest overviews = new OverviewsRequest(me, Collections.singletonList(tile), null);
        assertEquals("Corner", DataClientServerTest.<List<Overview>>call(a -> DataClient.getOverviews(overviews, a)).get(0).getCustomName());

        assertNull(DataClientServerTest.<AreaName>call(
                a -> DataClient.changeAreaName(new ChangeAreaNameRequest(tile, "", me), a)).getName());
        assertNull(DataClientServerTest.<List<Overview>>call(a -> DataClient.getOverviews(overviews, a)).get(0).getCustomName());
    }

    @Test
    public void uploadThenSendWithMedia() throws Exception {
        File photo = new File(FileUtils.getCacheDir(), "upload.png");
        photo.getParentFile().mkdirs();
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
        Files.write(photo.toPath(), bytes);
        LatLong here = new LatLong(10.401, 20.401);
        Post post = send(topic(here, "with a photo", UDIDUtils.getUDID())
                .setMediaPath(photo.getPath()).setUploadMediaType(UploadMediaType.PIC));

        assertEquals("with a photo", post.getContentText());
        assertEquals(MediaType.PIC, post.getMedias().get(0).getMediaType());
        String url = post.getMedias().get(0).getMediaUrl();
        assertTrue(url, url.startsWith("http://"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(bytes, in.readAllBytes()));
        }
    }

    @Test
    public void removedThreadAnswers451AndSecondActivation409() throws Exception {
        LatLong here = new LatLong(10.501, 20.501);
        String me = UDIDUtils.getUDID();
        Post topic = send(topic(here, "soon gone", me));
        DeleteSubjectRequest delete = new DeleteSubjectRequest(SendAndDeleteSubjectType.TOPIC, String.valueOf(topic.getId()), me);
        call(a -> DataClient.deleteSubject(delete, a));
        assertEquals(451, status(a -> DataClient.deleteSubject(delete, a)));
        assertEquals(451, status(a -> DataClient.getThreadDetail(new ThreadDetailRequest(topic.getId(), me, 0, 20, null), a)));
        assertEquals(451, status(a -> DataClient.postScore(new ScoreRequest(ScoreType.TOPIC_UP, here, "gone-other", topic.getId()), a)));

        newDevice();
        assertEquals("Welcome to Squares", DataClientServerTest.<Activate>call(
                a -> DataClient.activate("31.23_121.47", a)).getTitle());
        assertEquals(409, status(a -> DataClient.activate("31.23_121.47", a)));
    }

    @Test
    public void overviewsMapTopicsAndHotTile() {
        LatLong here = new LatLong(10.601, 20.601);
        Tile tile = new Tile(here, ZoomType.L13);
        String me = UDIDUtils.getUDID();
        send(topic(here, "news for you", "overview-other"));
        OverviewsRequest request = new OverviewsRequest(me, Collections.singletonList(tile), here);
        Overview overview = DataClientServerTest.<List<Overview>>call(a -> DataClient.getOverviews(request, a)).get(0);
        assertEquals(1, overview.getThreadCount());
        assertEquals(1, overview.getUnreadThreadCount());
        area(SubjectType.RECENT, here, 0, Long.MAX_VALUE, 20, me);
        overview = DataClientServerTest.<List<Overview>>call(a -> DataClient.getOverviews(request, a)).get(0);
        assertEquals(0, overview.getUnreadThreadCount());
        assertTrue(overview.isVisited());

        LatLong park = new LatLong(31.23, 121.47);
        Post inPark = send(topic(park, "in the park", me).setRegionId(1));
        Overview region = DataClientServerTest.<List<Overview>>call(a -> DataClient.getRegionOverviews(1, a)).get(0);
        assertEquals("Central Park", region.getName());
        assertEquals(1, region.getRegion().getId());
        assertEquals("in the park", text(area(SubjectType.RECENT, park, 1, Long.MAX_VALUE, 1, me).get(0)));
        boolean found = false;
        for (MapTopic t
                : DataClientServerTest.<MapTopics>call(a -> DataClient.getMapTopics(1, a)).getTopics()) {
            found |= t.getId() == inPark.getId() && t.isMine();
        }
        assertTrue(found);
        assertNotNull(DataClientServerTest.<RandomHotTile>call(
                a -> DataClient.getRandomHotTile(new HotTilesRequest(me, here), a)).getTile());
    }

    @Test
    public void tags() {
        assertEquals(Backend.server().url() + "/static/tag.png", DataClientServerTest.<TagsDescription>call(
                a -> DataClient.getTagsDescription(a)).getTitleImageUrl());
        String me = UDIDUtils.getUDID();
        List<Tag> recent = DataClientServerTest.<Tags>call(
                a -> DataClient.getTags(new TagsRequest(me, 10, 0, TagsType.RECENT), a)).getTags();
        assertEquals("Lunch spots", recent.get(0).getTitle());
        assertEquals("Rainy days", DataClientServerTest.<Tags>call(
                a -> DataClient.getTags(new TagsRequest(me, 10, 0, TagsType.EXPIRED), a)).getTags().get(0).getTitle());
        assertEquals(1, DataClientServerTest.<List<Tag>>call(a -> DataClient.getRandomTags(me, a)).size());

        Tag lunch = DataClientServerTest.<List<Tag>>call(a -> DataClient.getTagsById(1, a)).get(0);
        int before = lunch.getSummary().getThreadCount();
        Post post = send(topic(new LatLong(10.701, 20.701), "noodles", me).setTag(lunch));
        TagListRequest list = new TagListRequest.Builder().setTagId(1).setTagType(TagType.RECENT).setLimit(1)
                .setOffset(Long.MAX_VALUE).setUdid(me).build();
        Subject first = DataClientServerTest.<Subjects>call(a -> DataClient.getTagSubjects(list, a)).getThreads().get(0);
        assertEquals(post.getId(), first.getMeta().getId());
        assertEquals("Lunch spots", first.getMeta().getTags().get(0).getTitle());
        assertEquals(before + 1, DataClientServerTest.<List<Tag>>call(a -> DataClient.getTagsById(1, a)).get(0).getSummary().getThreadCount());
    }

    @Test
    public void messagesSummaryAndJoinedFeeds() {
        // markThreadRead names the device only by the X-Gege-UDID header.
        String me = DataClient.headers.get("X-Gege-UDID");
        LatLong here = new LatLong(10.801, 20.801);
        Post topic = send(topic(here, "talk to me", me));
        int before = DataClientServerTest.<MessageSummary>call(
                a -> DataClient.getMessageSummary(me, a)).getNewMessageCount();
        comment(topic.getId(), here, "hi there", "message-other");

        NotificationMessage messages = call(a -> DataClient.getMessages(new MessageRequest.Builder().setUdid(me).setLimit(20).build(), a));
        assertEquals(before + 1, messages.getSummary().getNewMessageCount());
        assertEquals("hi there", messages.getMessages().get(0).getBody());
        assertEquals(topic.getId(), messages.getMessages().get(0).getPost().getId());
        assertTrue(messages.getMessages().get(0).isNewMessage());
        call(a -> DataClient.markThreadRead(topic.getId(), a));
        assertEquals(before, DataClientServerTest.<MessageSummary>call(
                a -> DataClient.getMessageSummary(me, a)).getNewMessageCount());

        List<JoinedFeed> joined =
                call(a -> DataClient.getJoinedFeeds(new JoinedFeedsRequest("message-other", Long.MAX_VALUE, 20), a));
        assertEquals(topic.getId(), joined.get(0).getSubject().getMeta().getId());
    }

    @Test
    public void shareInfo() {
        Post topic = send(topic(new LatLong(10.901, 20.901), "share me", "share-author"));
        assertEquals("Squares", DataClientServerTest.<ShareInfo>call(
                a -> DataClient.getAppShareInfo(new ShareAppRequest(ShareTarget.WEIXIN), a)).getTitle());
        assertEquals("share me #Squares#", DataClientServerTest.<ShareInfo>call(
                a -> DataClient.getThreadShareInfo(new ShareThreadRequest(ShareTarget.WEIBO, topic.getId()), a)).getBody());
        assertEquals("Central Park", DataClientServerTest.<ShareInfo>call(
                a -> DataClient.getTileShareInfo(new ShareTileRequest(ShareTarget.QQ, null, 1), a)).getTitle());
        assertEquals("Join the topic Lunch spots.", DataClientServerTest.<ShareInfo>call(
                a -> DataClient.getTagShareInfo(new ShareTagRequest(ShareTarget.SMS, 1), a)).getBody());
    }

    @Test
    public void scoreAndProfile() {
        String me = "score-device";
        assertEquals(Integer.valueOf(2), DataClientServerTest.<Integer>call(a -> DataClient.postScoreByType(me, PostScoreType.SHARE, a)));
        assertEquals(Integer.valueOf(3), DataClientServerTest.<Integer>call(a -> DataClient.postScoreByType(me, PostScoreType.LAUNCH, a)));
        assertEquals(Integer.valueOf(3), DataClientServerTest.<Integer>call(a -> DataClient.postScoreByType(me, PostScoreType.LAUNCH, a)));
        assertEquals(3, DataClientServerTest.<Score>call(a -> DataClient.getProfile(me, a)).getScore());
        long before = DataClientServerTest.<GlobalSummary>call(
                a -> DataClient.getGlobalSummary(a)).getCharacterCount();
        send(topic(new LatLong(11.001, 21.001), "12345", me));
        assertEquals(before + 5, DataClientServerTest.<GlobalSummary>call(
                a -> DataClient.getGlobalSummary(a)).getCharacterCount());
    }

    @Test
    public void operatorConfig() {
        List<SplashConfig> splash = call(a -> DataClient.getSplashConfigs(a));
        assertEquals(Backend.server().url() + "/static/splash.png", splash.get(0).getImageUrl());
        assertEquals(30000, DataClientServerTest.<OnlineConfig>call(
                a -> DataClient.getOnlineConfig(a)).getNextworkFailRetryIntervalMs());
        // The seed's release (1.0.0.1) is this build (1.0.0.1): no upgrade.
        assertNull(DataClientServerTest.<Upgrade>call(a -> DataClient.checkUpgrade(a)));
    }

    @Test
    public void deviceSettingsLocationLogAndReport() {
        String me = "settings-device";
        call(a -> DataClient.registerUser(new RegisterRequest(me, "35", "1.0.0.1", "client-1"), a));
        call(a -> DataClient.updateSettings(new SettingRequest(me, false), a));
        assertFalse(DataClientServerTest.<Settings>call(
                a -> DataClient.getSettings(me, a)).isPushEnabled());
        call(a -> DataClient.updateCurrentLocation(new PutCurrent(new Tile(new LatLong(11.1, 21.1), ZoomType.L13), me), a));

        call(a -> DataClient.sendLog(LogRequest.newBuilder().setUdid(me).setEvent("crash").setContent("trace").build(), a));
        assertTrue(Backend.server().logs.toString().contains("\"content\":\"trace\""));
        call(a -> DataClient.reportPost(new ReportPost(77, ReportPost.ReportType.COMMENT, me), a));
        assertTrue(Backend.server().reports.toString().contains("\"id\":77")
                && Backend.server().reports.toString().contains("\"type\":\"COMMENT\""));
    }
}
