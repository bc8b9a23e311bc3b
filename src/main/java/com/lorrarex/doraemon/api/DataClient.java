/*
 * Builds the HTTP calls this class makes to the app's server and hands each one to a single shared
 * Volley queue. Each public static method works the same way. It turns a request model into a URL,
 * adding query parameters for GET and DELETE, or passes the model to a dedicated request class for
 * PUT and POST. It then picks an endpoint path from ApiUrlDefine, wraps the caller's callback in a
 * matching success listener and error listener, and adds the request to the queue. Results arrive
 * later through those listeners, not through the return value. Sending a subject with media takes
 * two steps: an upload token is fetched first, and its callback carries the original request
 * onward.
 */
package com.lorrarex.doraemon.api;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.api.model.request.AreaRequest;
import com.lorrarex.doraemon.api.model.request.ChangeAreaNameRequest;
import com.lorrarex.doraemon.api.model.request.DeleteSubjectRequest;
import com.lorrarex.doraemon.api.model.request.HotTilesRequest;
import com.lorrarex.doraemon.api.model.request.JoinedFeedsRequest;
import com.lorrarex.doraemon.api.model.request.LogRequest;
import com.lorrarex.doraemon.api.model.request.MarkAndDeleteFavoriteRequest;
import com.lorrarex.doraemon.api.model.request.MarkerNewsRequest;
import com.lorrarex.doraemon.api.model.request.MediaRequest;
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
import com.lorrarex.doraemon.api.model.response.MapTopics;
import com.lorrarex.doraemon.api.model.response.MarkFavoriteResponse;
import com.lorrarex.doraemon.api.model.response.MessageSummary;
import com.lorrarex.doraemon.api.model.response.NotificationMessage;
import com.lorrarex.doraemon.api.model.response.OnlineConfig;
import com.lorrarex.doraemon.api.model.response.Overview;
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
import com.lorrarex.doraemon.api.model.response.UploadMediaToken;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Used to communicate to the server.
 */
public class DataClient {

    /**
     * One queue from RequestManager, fetched when the class loads, receives every request built
     * here. Volley's add returns the same request it was given, which is what most public methods
     * pass back so callers can cancel it.
     */
    private static final RequestQueue requestQueue = RequestManager.getRequestQueue();

    /**
     * Filled once in the static block below and not changed anywhere in this class; its package
     * access lets other classes in this package read the same map.
     */
    static final Map<String, String> headers = new HashMap<>();
    static {
        // Each value is computed once, when DataClient is first initialised, so the application
        // instance must already exist at that point for the version lookup.
        headers.put("X-Gege-Client-Version", SystemUtils.getFullVersion(DoraemonApplication.getInstance()));
        headers.put("X-Gege-Device-Type", "Android");
        headers.put("X-Gege-Device-Version", SystemUtils.getOsVersion());
        // The channel name is written in literally and matches the value that checkUpgrade and
        // activate send as their channel query parameter.
        headers.put("X-Gege-Channel-Name", "yingyongbao");
        // This is the same UDIDUtils value that several methods below put into their udid query
        // parameter.
        headers.put("X-Gege-UDID", UDIDUtils.getUDID());
        // Only the language part of the default locale is sent, for example "en" rather than
        // "en_US". It is fixed at class load, so a later change of device language is not
        // reflected.
        headers.put("Accept-Language", Locale.getDefault().getLanguage());
    }

    /**
     * The RegisterRequest is handed to RegisterPostRequest instead of being encoded in the URL,
     * and the outcome reaches the PutCallback through the register success or error listener.
     */
    public static Request<String> registerUser(RegisterRequest registerRequest, PutCallback callback) {
        Request<String> request = new RegisterPostRequest(Request.Method.PUT,
                ApiUrlDefine.buildUrl(ApiUrlDefine.Register), new RegisterSuccessListener(callback),
                new RegisterErrorListener(callback), registerRequest);
        return requestQueue.add(request);
    }

    /**
     * Shares the settings path with getSettings: this method writes with PUT, while getSettings
     * reads with GET.
     */
    public static Request<String> updateSettings(SettingRequest settingRequest, PutCallback callback) {
        Request<String> request = new SettingBodyRequest(Request.Method.PUT,
                ApiUrlDefine.buildUrl(ApiUrlDefine.Settings), new SettingsPutListener(callback),
                new SettingsPutErrorListener(callback), settingRequest);
        return requestQueue.add(request);
    }

    /**
     * Uri.Builder percent-encodes the udid, so a value containing spaces or ampersands still stays
     * a single query parameter.
     */
    public static Request<Settings> getSettings(String udid, DataCallback<Settings> callback) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.Settings)).buildUpon();
        uriBuilder.appendQueryParameter(ApiUrlDefine.UDID, udid);
        Request<Settings> request = new GsonRequest<>(Request.Method.GET, uriBuilder.build().toString(),
                Settings.class, new SettingsListener(callback), new SettingsErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * Builds its query by plain string concatenation, unlike most methods here, so the udid is not
     * encoded. A null udid yields the literal text udid=null. For example, udid abc gives the
     * host, then /profile?udid=abc.
     */
    public static Request<Score> getProfile(String udid, DataCallback<Score> callback) {
        StringBuilder builder = new StringBuilder(ApiUrlDefine.buildUrl(ApiUrlDefine.Profile) + "?");
        builder.append(ApiUrlDefine.UDID + "=" + udid);
        Request<Score> request = new ProfileRequest(Request.Method.GET, builder.toString(),
                Score.class, new ProfileListener(callback), new ProfileErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * The URL comes from buildOverviewsUrl. The element type is supplied by an OverviewsTypeToken
     * instance, because a plain Class object cannot describe List<Overview>.
     */
    public static Request<List<Overview>> getOverviews(OverviewsRequest overviewsRequest, DataCallback<List<Overview>> callback) {
        String overviewsUrl = buildOverviewsUrl(overviewsRequest);
        Request<List<Overview>> request = new OverviewsGsonRequest(Request.Method.GET, overviewsUrl,
                new OverviewsTypeToken(), new OverviewsListener(callback), new OverviewsErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * Uses the same overview path as getOverviews, but selects by region id instead of tiles and
     * sends no location. The udid always comes from UDIDUtils, not from the caller.
     */
    public static Request<List<Overview>> getRegionOverviews(long regionId, DataCallback<List<Overview>> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.GeoOverview)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.REGION_ID, String.valueOf(regionId));
        builder.appendQueryParameter(ApiUrlDefine.UDID, UDIDUtils.getUDID());
        Request<List<Overview>> request = new GeoOverviewRequest(Request.Method.GET, builder.build().toString(),
                new GeoOverviewTypeToken(), new GeoOverviewListener(callback), new GeoOverviewErrorListener(callback));
        return requestQueue.add(request);
    }


    /**
     * Picks the thread list by subject type. RECENT and HOT have their own paths, and any other
     * value, null included, falls through to /thread/my.
     */
    public static Request<Subjects> getAreaSubjects(AreaRequest request, DataCallback<Subjects> callback) {
        String path;
        if(request.getSubjectType() == SubjectType.RECENT) {
            path = ApiUrlDefine.Recent;
        } else if (request.getSubjectType() == SubjectType.HOT) {
            path = ApiUrlDefine.Hot;
        } else {
            path = ApiUrlDefine.My;
        }
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(path)).buildUpon();
        // The tile parameter is always sent. With a LatLong it is latitude_longitude_zoom, so
        // (31.5, 121.25) gives 31.5_121.25_ followed by the zoom text, and the zoom type must then
        // be non-null. Without a LatLong the coordinates become 0_0, and the zoom falls back to
        // ZoomType.L13 when none is given.
        if(request.getLatLong() != null) {
            builder.appendQueryParameter(ApiUrlDefine.TILE, request.getLatLong().latitude + "_" +
                    request.getLatLong().longitude + "_" + request.getZoomType().toString());
        } else {
            builder.appendQueryParameter(ApiUrlDefine.TILE, request.getZoomType() != null ? "0_0_" +
                request.getZoomType().toString() : "0_0_" + ZoomType.L13.toString());
        }

        // Location is optional and, unlike tile, has no zoom part: just latitude_longitude.
        if(request.getLocation() != null) {
            builder.appendQueryParameter(ApiUrlDefine.LOCATION, request.getLocation().latitude + "_"
                + request.getLocation().longitude);
        }

        // A region id of 0 or less is left out of the query entirely.
        if(request.getRegionId() > 0) {
            builder.appendQueryParameter(ApiUrlDefine.REGION_ID, String.valueOf(request.getRegionId()));
        }
        // Offset and limit are sent as given, without the clamping that getTags and getTagSubjects
        // apply. The offset value comes from getOffsetThreadId.
        builder.appendQueryParameter(ApiUrlDefine.OFFSET, String.valueOf(request.getOffsetThreadId()));
        builder.appendQueryParameter(ApiUrlDefine.LIMIT, String.valueOf(request.getLimit()));
        builder.appendQueryParameter(ApiUrlDefine.UDID, request.getUdid());

        Request<Subjects> areaRequest = new AreaSubjectsRequest(Request.Method.GET, builder.build().toString(),
                Subjects.class, new SubjectsListener(callback), new SubjectsErrorListener(callback));
        return requestQueue.add(areaRequest);
    }

    /**
     * Adds no udid and no query at all, so the request URL is just the bare description path.
     */
    public static Request<TagsDescription> getTagsDescription(DataCallback<TagsDescription> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.Description)).buildUpon();
        Request<TagsDescription> descriptionRequest = new TagsDescriptionRequest(Request.Method.GET, builder.build().toString(),
                TagsDescription.class, new TagsDescriptionListener(callback), new TagsDescriptionErrorListener(callback));
        return requestQueue.add(descriptionRequest);
    }

    /**
     * RECENT reads /tag/recent, and every other value, null included, reads /tag/expired.
     */
    public static Request<Tags> getTags(TagsRequest tagsRequest, DataCallback<Tags> callback) {
        String path;
        if(tagsRequest.getTagsType() == TagsType.RECENT) {
            path = ApiUrlDefine.RecentTags;
        } else {
            path = ApiUrlDefine.ExpiredTags;
        }
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(path)).buildUpon();
        // Limit is clamped to at least 1 and offset to at least 0. For example, limit 0 or -4
        // becomes 1, limit 20 stays 20, and offset -3 becomes 0.
        builder.appendQueryParameter(ApiUrlDefine.LIMIT, String.valueOf(tagsRequest.getLimit() > 1 ? tagsRequest.getLimit() : 1));
        builder.appendQueryParameter(ApiUrlDefine.OFFSET, String.valueOf(tagsRequest.getOffset() > 0 ? tagsRequest.getOffset() : 0));
        builder.appendQueryParameter(ApiUrlDefine.UDID, tagsRequest.getUdid());

        Request<Tags> request = new TagsGsonRequest(Request.Method.GET, builder.build().toString(),
                Tags.class, new TagsListener(callback), new TagsErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * Unlike getRegionOverviews or activate, the device id here is taken from the caller rather
     * than read from UDIDUtils.
     */
    public static Request<List<Tag>> getRandomTags(String deviceId, DataCallback<List<Tag>> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.RandomTags)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.UDID, deviceId);
        Request<List<Tag>> request = new RandomTagRequest(Request.Method.GET, builder.build().toString(),
                new RandomTagTypeToken(), new RandomTagListener(callback), new RandomTagErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * Wraps the single id in a one-element list, so both lookups share one URL builder and one
     * listener pair.
     */
    public static Request<List<Tag>> getTagsById(long tagId, DataCallback<List<Tag>> callback) {
        List<Long> ids = new ArrayList<>();
        ids.add(tagId);
        return getTagsByIds(ids, callback);
    }

    /**
     * Each id becomes its own repeated id parameter, so ids [3, 7] give ?id=3&id=7. An empty list
     * sends the bare tag path with no id. The list itself must not be null, and a null element is
     * written as the text null by String.valueOf.
     */
    public static Request<List<Tag>> getTagsByIds(List<Long> ids, DataCallback<List<Tag>> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.Tag)).buildUpon();
        for(Long tagId : ids) {
            builder.appendQueryParameter(ApiUrlDefine.ID, String.valueOf(tagId));
        }

        Request<List<Tag>> request = new TagByIdsRequest(Request.Method.GET, builder.build().toString(),
                new TagListTypeToken(), new TagListListener(callback), new TagListErrorListener(callback));
        return requestQueue.add(request);
    }

    //By Tag Id
    public static Request<Subjects> getTagSubjects(TagListRequest tagListRequest, DataCallback<Subjects> callback) {
        // Uses the same /thread/recent and /thread/hot paths as getAreaSubjects, but filters by
        // tag id instead of tile. Any type other than RECENT, null included, selects hot.
        String path;
        if(tagListRequest.getTagType() == TagType.RECENT) {
            path = ApiUrlDefine.Recent;
        } else {
            path = ApiUrlDefine.Hot;
        }
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(path)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.TAGId, String.valueOf(tagListRequest.getTagId()));
        // Applies the same clamping as getTags: limit at least 1, offset at least 0.
        builder.appendQueryParameter(ApiUrlDefine.LIMIT, String.valueOf(tagListRequest.getLimit() > 1 ? tagListRequest.getLimit() : 1));
        builder.appendQueryParameter(ApiUrlDefine.OFFSET, String.valueOf(tagListRequest.getOffset() > 0 ? tagListRequest.getOffset() : 0));
        builder.appendQueryParameter(ApiUrlDefine.UDID, tagListRequest.getUdid());
        Request<Subjects> request = new TagSubjectsRequest(Request.Method.GET, builder.build().toString(),
                Subjects.class, new TagSubjectsListener(callback), new TagSubjectsErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * Unlike getTagsByIds, the ids are joined into one comma-separated id value. For example, [5,
     * 9, 12] becomes 5,9,12, with the commas percent-encoded by Uri.Builder. An empty list sends
     * an empty id value.
     */
    public static Request<Subjects> getThreadsByIds(MarkerNewsRequest request, DataCallback<Subjects> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.MarkNews)).buildUpon();
        StringBuilder joinedIds = new StringBuilder();
        for(int i = 0; i < request.getThreadIds().size(); i++) {
            joinedIds.append(String.valueOf(request.getThreadIds().get(i)));
            // The comma is added only between elements, never after the last one.
            if(i < request.getThreadIds().size() - 1) {
                joinedIds.append(",");
            }
        }
        builder.appendQueryParameter(ApiUrlDefine.ID, joinedIds.toString());
        builder.appendQueryParameter(ApiUrlDefine.UDID, request.getUdid());
        if(request.getLocation() != null) {
            builder.appendQueryParameter(ApiUrlDefine.LOCATION, request.getLocation().latitude + "_"
                    + request.getLocation().longitude);
        }
        Request<Subjects> threadsRequest = new ThreadsRequest(Request.Method.GET, builder.build().toString(),
                Subjects.class, new ThreadsListener(callback), new ThreadsErrorListener(callback));
        return requestQueue.add(threadsRequest);
    }

    /**
     * The current location is read without a null check to build latitude_longitude, so it must be
     * set. String.valueOf turns a null udid into the text null.
     */
    public static Request<RandomHotTile> getRandomHotTile(HotTilesRequest request, DataCallback<RandomHotTile> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.Hot_Tile)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.LOCATION, request.getCurrentLocation().latitude + "_"
            + request.getCurrentLocation().longitude);
        builder.appendQueryParameter(ApiUrlDefine.UDID, String.valueOf(request.getUdid()));
        Request<RandomHotTile> hotTileRequest = new RandomHotTileRequest(Request.Method.GET, builder.build().toString(),
                RandomHotTile.class, new RandomHotTileListener(callback), new RandomHotTileErrorListener(callback));
        return requestQueue.add(hotTileRequest);
    }

    /**
     * Returns nothing, so the caller cannot cancel this request. The thread id is passed to
     * MarkThreadReadRequest rather than placed in the URL.
     */
    public static void markThreadRead(long threadId, PutCallback callback) {
        Request<String> stringRequest = new MarkThreadReadRequest(Request.Method.PUT,
                ApiUrlDefine.buildUrl(ApiUrlDefine.Read), new MarkReadListener(callback),
                    new MarkReadErrorListener(callback), threadId);
        requestQueue.add(stringRequest);
    }

    /**
     * An offset of 0 or less is left out of the query, while limit and udid are always sent.
     */
    public static Request<com.lorrarex.doraemon.api.model.response.NotificationMessage> getMessages(MessageRequest request, DataCallback<NotificationMessage> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.Message)).buildUpon();
        if(request.getOffset() > 0) {
            builder.appendQueryParameter(ApiUrlDefine.OFFSET, String.valueOf(request.getOffset()));
        }
        builder.appendQueryParameter(ApiUrlDefine.LIMIT, String.valueOf(request.getLimit()));
        builder.appendQueryParameter(ApiUrlDefine.UDID, request.getUdid());
        Request<NotificationMessage> messages = new MessagesRequest(Request.Method.GET, builder.build().toString(),
                NotificationMessage.class, new MessageListener(callback), new MessageErrorListener(callback));
        return requestQueue.add(messages);
    }

    /**
     * Here the offset comes from getOffsetTimeMs and is always sent, even when it is zero.
     */
    public static Request<List<JoinedFeed>> getJoinedFeeds(JoinedFeedsRequest request,
                                              DataCallback<List<JoinedFeed>> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.MyFeeds)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.OFFSET, String.valueOf(request.getOffsetTimeMs()));
        builder.appendQueryParameter(ApiUrlDefine.LIMIT, String.valueOf(request.getLimit()));
        builder.appendQueryParameter(ApiUrlDefine.UDID, request.getUdid());
        Request<List<JoinedFeed>> feedsRequest = new HeaderListRequest(Request.Method.GET, builder.build().toString(),
                new JoinedFeedsTypeToken(), new JoinedFeedsListener(callback), new JoinedFeedsErrorListener(callback));
        return requestQueue.add(feedsRequest);
    }

    /**
     * Only the udid is sent, and Uri.Builder encodes it.
     */
    public static Request<MessageSummary> getMessageSummary(String udid, DataCallback<MessageSummary>
                                                                    callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.Summary)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.UDID, udid);
        Request<MessageSummary> messageSummaryRequest = new MessageSummaryRequest(Request.Method.GET,
                builder.build().toString(), MessageSummary.class, new MessageSummaryListener(callback),
                new MessageSummaryErrorListener(callback));
        return requestQueue.add(messageSummaryRequest);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Either one posts the subject at once with a null
     * media list, while any other media path first requests an upload token.
     */
    public static void sendSubject(final SendSubjectRequest subjectRequest, DataCallback<SendSubjectResponse> callback) {
        if(TextUtils.isEmpty(subjectRequest.getMediaPath())) {
            sendSubjectWithMedia(subjectRequest, null, callback);
        } else {
            uploadMediaAndSend(subjectRequest, callback);
        }
    }

    /**
     * The MediaUploadCallback holds both the original subject request and the caller's callback,
     * so both are still available when the token response arrives. The token type comes from the
     * request's upload media type.
     */
    private static void uploadMediaAndSend(final SendSubjectRequest subjectRequest, DataCallback<SendSubjectResponse> callback) {
        getUploadMediaToken(subjectRequest.getUdid(), subjectRequest.getUploadMediaType(), new MediaUploadCallback(subjectRequest, callback));
    }
    //Sends the subject, with any uploaded media, to the server
    static void sendSubjectWithMedia(final SendSubjectRequest subjectRequest, final List<MediaRequest> mediaRequests, final DataCallback<SendSubjectResponse> callback) {
        // Defaults to the comment path, and only the TOPIC type switches to /topic, so any other
        // type, null included, is posted as a comment. The media list may be null, which is what
        // sendSubject passes when there is nothing to upload.
        String path = ApiUrlDefine.Comment;
        if(subjectRequest.getSendAndDeleteSubjectType() == SendAndDeleteSubjectType.TOPIC) {
            path = ApiUrlDefine.Topic;
        }
        Request<SendSubjectResponse> request = new SendSubjectPostRequest(Request.Method.POST, ApiUrlDefine.buildUrl(path),
                SendSubjectResponse.class, new SendSubjectListener(callback), new SendSubjectErrorListener(callback),
                subjectRequest, mediaRequests);
        // Returns void, so nothing is handed back to cancel. The result arrives only through
        // SendSubjectListener or SendSubjectErrorListener.
        requestQueue.add(request);
    }

    /**
     * type.name() is the enum constant's name, so the type must not be null. The token response is
     * parsed into UploadMediaToken by an OverviewRequestRaw.
     */
    private static Request<UploadMediaToken> getUploadMediaToken(String udid, UploadMediaType type, DataCallback<UploadMediaToken> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.Token)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.UDID, udid);
        builder.appendQueryParameter(ApiUrlDefine.TYPE, type.name());
        Request<UploadMediaToken> request = new OverviewRequestRaw(Request.Method.GET,
                builder.build().toString(), UploadMediaToken.class, new UploadTokenListener(callback), new UploadTokenErrorListener(callback));
        return requestQueue.add(request);

    }


    /**
     * Chooses the path the same way as sendSubjectWithMedia, then adds the subject id as a path
     * segment. For example, comment 17 with udid u gives the host, then /comment/17?udid=u. The
     * URL is concatenated, so the udid is not encoded.
     */
    public static Request<String> deleteSubject(final DeleteSubjectRequest deleteSubjectRequest, PutCallback callback) {
        String path = ApiUrlDefine.Comment;
        if(deleteSubjectRequest.getSendAndDeleteSubjectType() == SendAndDeleteSubjectType.TOPIC) {
            path = ApiUrlDefine.Topic;
        }
        StringBuilder stringBuilder = new StringBuilder(ApiUrlDefine.buildUrl(path));
        stringBuilder.append("/").append(deleteSubjectRequest.getSubjectId()).append("?")
                .append(ApiUrlDefine.UDID).append("=").append(deleteSubjectRequest.getUdid());
        Request<String> request = new StringHeaderRequest(Request.Method.DELETE, stringBuilder.toString(),
                new PutStringListener(callback), new PutErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * Built by concatenation. For example, thread 42, udid u and limit 20 give the host, then
     * /threadchat/42?udid=u&limit=20. Location and offset are appended with & only when present,
     * and none of these values is URL-encoded.
     */
    public static Request<Subject> getThreadDetail(ThreadDetailRequest detailRequest, DataCallback<ThreadChat> callback) {
        StringBuilder stringBuilder = new StringBuilder(ApiUrlDefine.buildUrl(ApiUrlDefine.ThreadChat));
        stringBuilder.append("/" + detailRequest.getThreadId() + "?").append(ApiUrlDefine.UDID + "=" + detailRequest.getUdid()
            + "&").append(ApiUrlDefine.LIMIT + "=" + detailRequest.getLimit());
        if(detailRequest.getLatLong() != null) {
            stringBuilder.append("&" + ApiUrlDefine.LOCATION + "=" + detailRequest.getLatLong().latitude + "_"
                + detailRequest.getLatLong().longitude);
        }

        // An offset of 0 or less is left out, so the query ends at limit or location.
        if(detailRequest.getOffsetThreadId() > 0) {
            stringBuilder.append("&" + ApiUrlDefine.OFFSET + "=" + detailRequest.getOffsetThreadId());
        }

        Request request = new ThreadChatRequest(Request.Method.GET,
                stringBuilder.toString(), ThreadChat.class, new ThreadChatListener(callback), new ThreadChatErrorListener(callback));
        return requestQueue.add(request);

    }

    /**
     * Chooses one of four endpoints by score type. TOPIC_UP and TOPIC_DOWN go to the topic paths,
     * COMMENT_UP goes to the comment up path, and anything else, null included, goes to the
     * comment down path.
     */
    public static Request<ScoreResponse> postScore(final ScoreRequest scorePost, DataCallback<ScoreResponse> callback) {
        String path;
        if(scorePost.getScoreType() == ScoreType.TOPIC_UP) {
            path = ApiUrlDefine.Up;
        } else if(scorePost.getScoreType() == ScoreType.TOPIC_DOWN) {
            path = ApiUrlDefine.Down;
        } else if(scorePost.getScoreType() == ScoreType.COMMENT_UP) {
            path = ApiUrlDefine.CommentUp;
        } else {
            path = ApiUrlDefine.CommentDown;
        }
        Request<ScoreResponse> request = new ScorePutRequest(Request.Method.PUT, ApiUrlDefine.buildUrl(path),
                ScoreResponse.class, new ScoreListener(callback), new ScoreErrorListener(callback), scorePost);
        return requestQueue.add(request);
    }

    /**
     * Sends the favorite with PUT to /geo/favorite, the same path deleteFavorite uses with DELETE
     * and getFavorites uses with GET.
     */
    public static Request<MarkFavoriteResponse> markFavorite(final MarkAndDeleteFavoriteRequest markAndDeleteFavoriteRequest, DataCallback<MarkFavoriteResponse> callback) {
        Request<MarkFavoriteResponse> request = new MarkFavoriteRequest(Request.Method.PUT,
                ApiUrlDefine.buildUrl(ApiUrlDefine.Favorite), MarkFavoriteResponse.class,
                new MarkFavoriteListener(callback), new MarkFavoriteErrorListener(callback), markAndDeleteFavoriteRequest);
        return requestQueue.add(request);
    }

    /**
     * The tile, its LatLong and its zoom type must all be non-null, since they form
     * latitude_longitude_zoom. The region id is an object here, so it is added only when not null,
     * and any non-null value, even 0, is sent.
     */
    public static Request<String> deleteFavorite(final MarkAndDeleteFavoriteRequest markAndDeleteFavoriteRequest, PutCallback callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.Favorite)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.UDID, markAndDeleteFavoriteRequest.getUdid());
        builder.appendQueryParameter(ApiUrlDefine.TILE, markAndDeleteFavoriteRequest.getTile().getLatLong().latitude + "_" + markAndDeleteFavoriteRequest.getTile().getLatLong().longitude
        + "_" + markAndDeleteFavoriteRequest.getTile().getZoomType().toString());
        if(markAndDeleteFavoriteRequest.getRegionId() != null) {
            builder.appendQueryParameter(ApiUrlDefine.REGION_ID, String.valueOf(markAndDeleteFavoriteRequest.getRegionId()));
        }
        StringHeaderRequest request = new StringHeaderRequest(Request.Method.DELETE, builder.build().toString(),
                new PutStringListener(callback), new PutErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * Concatenated like getProfile, so the udid is not encoded.
     */
    public static Request<List<Overview>> getFavorites(String udid, DataCallback<List<Overview>> callback) {
        StringBuilder builder = new StringBuilder(ApiUrlDefine.buildUrl(ApiUrlDefine.Favorite) + "?");
        builder.append(ApiUrlDefine.UDID + "=" + udid);
        Request<List<Overview>> request = new OverviewListRequest(Request.Method.GET,
                builder.toString(), new OverviewListToken(), new OverviewListListener(callback),
                new OverviewErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * A non-empty name is posted to /geo/naming. A null or empty name takes the delete branch
     * instead, which sends no name at all.
     */
    public static Request<AreaName> changeAreaName(final ChangeAreaNameRequest changeAreaNameRequest, DataCallback<AreaName> callback) {
        if(!TextUtils.isEmpty(changeAreaNameRequest.getName())) {
            return postAreaName(changeAreaNameRequest, callback);
        } else {
            return deleteAreaName(changeAreaNameRequest, callback);
        }
    }

    /**
     * The whole ChangeAreaNameRequest is passed to AreaNamePostRequest rather than encoded in the
     * URL.
     */
    private static Request<AreaName> postAreaName(final ChangeAreaNameRequest changeAreaNameRequest, DataCallback<AreaName> callback) {
        Request<AreaName> request = new AreaNamePostRequest<>(Request.Method.POST,
                ApiUrlDefine.buildUrl(ApiUrlDefine.Naming), AreaName.class,
                new AreaNameListener(callback), new AreaNameErrorListener(callback), changeAreaNameRequest);
        return requestQueue.add(request);
    }

    /**
     * The tile must have a non-null LatLong and zoom type to build latitude_longitude_zoom. Only
     * udid and tile identify what is removed.
     */
    private static Request<AreaName> deleteAreaName(final ChangeAreaNameRequest changeAreaNameRequest, DataCallback<AreaName> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.Naming)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.UDID, changeAreaNameRequest.getUdid());
        builder.appendQueryParameter(ApiUrlDefine.TILE, changeAreaNameRequest.getTile().getLatLong().latitude
                + "_" + changeAreaNameRequest.getTile().getLatLong().longitude + "_" +
                changeAreaNameRequest.getTile().getZoomType().toString());

        Request<AreaName> request = new DeleteAreaNameRequest<AreaName>(Request.Method.DELETE,
                builder.build().toString(), AreaName.class, new DeleteAreaNameListener(callback),
                new DeleteAreaNameErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * LAUNCH selects /launch, and any other type, null included, selects /share. The udid is
     * passed to PostScoreRequest rather than put in the URL.
     */
    public static Request<Object> postScoreByType(String udid, PostScoreType type, DataCallback<Integer> callback) {
        String path;
        if(type == PostScoreType.LAUNCH) {
            path = ApiUrlDefine.Launch;
        } else {
            path = ApiUrlDefine.Share;
        }

        Request<Object> request = new PostScoreRequest(Request.Method.POST,
                ApiUrlDefine.buildUrl(path), Score.class, new PostScoreListener(callback),
                new PostScoreErrorListener(callback), udid);

        return requestQueue.add(request);
    }

    /**
     * The ReportPost model is passed to ReportPostRequest, and the outcome reaches the PutCallback
     * through the report listeners.
     */
    public static Request<String> reportPost(final ReportPost reportPost, PutCallback callback) {
        Request<String> request = new ReportPostRequest(Request.Method.PUT,
                ApiUrlDefine.buildUrl(ApiUrlDefine.ReportPost), new ReportPostListener(callback),
                new ReportPostErrorListener(callback), reportPost);
        return requestQueue.add(request);
    }

    /**
     * Needs no udid and no parameters; the summary path is fixed.
     */
    public static Request<GlobalSummary> getGlobalSummary(DataCallback<GlobalSummary> callback) {
        Request<GlobalSummary> request = new GlobalSummaryRequest(Request.Method.GET,
                ApiUrlDefine.buildUrl(ApiUrlDefine.Statics), GlobalSummary.class, new GlobalSummaryListener(callback),
                new GlobalSummaryErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * The share target is sent by its enum constant name, so it must not be null. App sharing
     * sends nothing but the target.
     */
    public static Request<ShareInfo> getAppShareInfo(ShareAppRequest shareAppRequest, DataCallback<ShareInfo> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.ShareApp)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.TARGET, shareAppRequest.getTarget().name());
        Request<ShareInfo> request = new ShareAppInfoRequest(Request.Method.GET,
                builder.toString(), ShareInfo.class, new ShareAppListener(callback),
                new ShareAppErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * The region id wins when it is positive; otherwise the tile string from the request is sent
     * as given, so only one of the two is added. For example, region 0 with a tile string sends
     * just the tile.
     */
    public static Request<ShareInfo> getTileShareInfo(ShareTileRequest shareTileRequest, DataCallback<ShareInfo> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.ShareTile)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.TARGET, shareTileRequest.getTarget().name());
        if(shareTileRequest.getRegionId() > 0) {
            builder.appendQueryParameter(ApiUrlDefine.REGION_ID, String.valueOf(shareTileRequest.getRegionId()));
        } else {
            builder.appendQueryParameter(ApiUrlDefine.TILE, shareTileRequest.getTile());
        }

        Request<ShareInfo> request = new ShareTileInfoRequest(Request.Method.GET, builder.toString(),
                ShareInfo.class, new ShareTileListener(callback), new ShareTileErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * Both the target name and the thread id are always sent.
     */
    public static Request<ShareInfo> getThreadShareInfo(ShareThreadRequest shareThreadRequest, DataCallback<ShareInfo> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.ShareThread)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.TARGET, shareThreadRequest.getTarget().name());
        builder.appendQueryParameter(ApiUrlDefine.THREAD_ID, String.valueOf(shareThreadRequest.getThreadId()));
        Request<ShareInfo> request = new ShareThreadInfoRequest(Request.Method.GET, builder.toString(),
                ShareInfo.class, new ShareThreadListener(callback), new ShareThreadErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * The tag id is sent under the key tagId, the same key getTagSubjects uses.
     */
    public static Request<ShareInfo> getTagShareInfo(ShareTagRequest shareTagRequest, DataCallback<ShareInfo> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.ShareTag)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.TARGET, shareTagRequest.getTarget().name());
        builder.appendQueryParameter(ApiUrlDefine.TAGId, String.valueOf(shareTagRequest.getTagId()));
        Request<ShareInfo> request = new ShareTagInfoRequest(Request.Method.GET, builder.toString(),
                ShareInfo.class, new ShareTagListener(callback), new ShareTagErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * The LogRequest is passed to LogPutRequest rather than placed in the URL.
     */
    public static Request<String> sendLog(final LogRequest logRequest, PutCallback callback) {
        Request<String> request = new LogPutRequest(Request.Method.PUT, ApiUrlDefine.buildUrl(ApiUrlDefine.Log),
                new LogListener(callback), new LogErrorListener(callback), logRequest);
        return requestQueue.add(request);
    }

    /**
     * The udid always comes from UDIDUtils, and location is optional. Tiles must not be null but
     * may be empty, in which case no tile parameter is sent.
     */
    private static String buildOverviewsUrl(OverviewsRequest overviewsRequest) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.GeoOverview)).buildUpon();
        uriBuilder.appendQueryParameter(ApiUrlDefine.UDID, UDIDUtils.getUDID());

        if (overviewsRequest.getLocation() != null) {
            uriBuilder.appendQueryParameter(ApiUrlDefine.LOCATION, overviewsRequest.getLocation().latitude
                    + "_" + overviewsRequest.getLocation().longitude);
        }

        final Collection<Tile> tiles = overviewsRequest.getTiles();
        // Adds one repeated tile parameter per tile, in the collection's iteration order, so two
        // tiles give tile=a&tile=b. Each tile needs a non-null LatLong and zoom type.
        for (Tile tile : tiles) {
            uriBuilder.appendQueryParameter(ApiUrlDefine.TILE, String.valueOf(tile.getLatLong().latitude)
                    + "_" + String.valueOf(tile.getLatLong().longitude) + "_" + tile.getZoomType().toString());
        }
        return uriBuilder.build().toString();
    }

    /**
     * Sends the channel, a fixed lowercase device type and the full client version, all as query
     * parameters; no udid is included.
     */
    public static Request<Upgrade> checkUpgrade(DataCallback<Upgrade> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.Upgrade)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.CHANNEL, "yingyongbao");
        builder.appendQueryParameter(ApiUrlDefine.DEVICE_TYPE, "android");
        SystemUtils.getFullVersion(DoraemonApplication.getInstance());
        builder.appendQueryParameter(ApiUrlDefine.CLIENT_VERSION, SystemUtils.getFullVersion(DoraemonApplication.getInstance()));
        Request<Upgrade> request = new UpgradeRequest(Request.Method.GET, builder.toString(),
                Upgrade.class, new UpgradeListener(callback), new UpgradeErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * The PutCurrent model is passed to CurrentLocationRequest, and the result reaches the
     * PutCallback through the current location listeners.
     */
    public static Request<String> updateCurrentLocation(final PutCurrent putCurrent, PutCallback callback) {
        Request<String> request = new CurrentLocationRequest(Request.Method.PUT, ApiUrlDefine.buildUrl(ApiUrlDefine.Current),
                new CurrentLocationListener(callback), new CurrentLocationErrorListener(callback),
                    putCurrent);
        return requestQueue.add(request);
    }

    /**
     * Only the device type is sent, written here as Android with a capital A, while checkUpgrade
     * sends the lowercase form.
     */
    public static Request<OnlineConfig> getOnlineConfig(DataCallback<OnlineConfig> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.OnlineConfig)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.DEVICE_TYPE, "Android");
        Request<OnlineConfig> request = new OnlineConfigRequest(Request.Method.GET, builder.build().toString(),
                OnlineConfig.class, new OnlineConfigListener(callback), new OnlineConfigErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * Takes no parameters; the list element type comes from a SplashConfigTypeToken instance.
     */
    public static Request<List<SplashConfig>> getSplashConfigs(DataCallback<List<SplashConfig>> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.SplashConfigUrl)).buildUpon();
        Request<List<SplashConfig>> request = new SplashConfigRequest(Request.Method.GET,
                builder.build().toString(), new SplashConfigTypeToken(),
                new SplashConfigListener(callback), new SplashConfigErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * The location string is added exactly as the caller formats it, since nothing here builds
     * latitude_longitude. The udid comes from UDIDUtils.
     */
    public static Request<Activate> activate(String location, DataCallback<Activate> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.ActivateUrl)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.UDID, UDIDUtils.getUDID());
        builder.appendQueryParameter(ApiUrlDefine.CHANNEL, "yingyongbao");
        builder.appendQueryParameter(ApiUrlDefine.LOCATION, location);
        Request<Activate> request = new ActivateRequest(Request.Method.GET, builder.toString(),
                Activate.class, new ActivateListener(callback), new ActivateErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * Sends the same region id and udid parameters as getRegionOverviews, but to the map topics
     * path.
     */
    public static Request<MapTopics> getMapTopics(long regionId, DataCallback<MapTopics> callback) {
        Uri.Builder builder = Uri.parse(ApiUrlDefine.buildUrl(ApiUrlDefine.MapTopicsUrl)).buildUpon();
        builder.appendQueryParameter(ApiUrlDefine.REGION_ID, String.valueOf(regionId));
        builder.appendQueryParameter(ApiUrlDefine.UDID, UDIDUtils.getUDID());
        Request<MapTopics> request = new MapTopicsRequest(Request.Method.GET, builder.build().toString(),
                MapTopics.class, new MapTopicsListener(callback), new MapTopicsErrorListener(callback));
        return requestQueue.add(request);
    }

    /**
     * Holds the endpoint paths and query keys used above. The constants are private, yet
     * DataClient can read them because a nested class shares private access with its enclosing
     * class.
     */
    public static class ApiUrlDefine {

        /**
         * The system property doraemon.api.host points the app at another server (e.g. a local
         * replacement); without it the written host is used.
         */
        private static final String API_HOST = System.getProperty("doraemon.api.host", "https://api.example/ninemiles");

        /**
         * Every path is relative and starts with a slash, so buildUrl only has to append it to the
         * host.
         */
        private static final String Register = "/register";
        private static final String Settings = "/settings";
        private static final String Profile = "/profile";

        private static final String Log = "/log";
        private static final String OnlineConfig = "/onlineConfig";
        private static final String Current = "/geo/current";
        private static final String Favorite = "/geo/favorite";
        private static final String Upgrade = "/release";
        private static final String GeoOverview = "/geo/overview";
        private static final String Tag = "/tag";
        private static final String Recent = "/thread/recent";
        private static final String Hot = "/thread/hot";
        private static final String My = "/thread/my";
        private static final String Description = "/tag/description";
        private static final String RecentTags = "/tag/recent";
        private static final String ExpiredTags = "/tag/expired";
        private static final String Hot_Tile = "/geo/tile/randomhot";
        private static final String Read = "/v2/message/thread/read";
        private static final String Message = "/v2/message";
        private static final String MarkNews = "/thread";
        private static final String MyFeeds = "/my/joinedfeeds";
        private static final String ReportPost = "/report/post";
        private static final String RandomTags = "/tag/random";
        private static final String Token = "/media/token";
        private static final String Topic = "/topic";
        private static final String Comment = "/comment";
        private static final String ThreadChat = "/threadchat";
        private static final String Up = "/topic/up";
        private static final String Down = "/topic/down";
        private static final String CommentUp = "/comment/up";
        private static final String CommentDown = "/comment/down";
        private static final String Naming = "/geo/naming";
        private static final String Share = "/share";
        private static final String Launch = "/launch";
        private static final String Summary = "/v2/message/summary";
        private static final String Statics = "/summary";
        private static final String ShareTile = "/shareTile";
        private static final String ShareThread = "/shareThread";
        private static final String ShareTag = "/shareTag";
        private static final String ShareApp = "/shareApp";
        private static final String SplashConfigUrl = "/v2/splashConfig";
        private static final String ActivateUrl = "/activate";
        private static final String MapTopicsUrl = "/map/topics";

        //parameters define

        private static final String UDID = "udid";
        /**
         * Query parameter keys are shared across endpoints; udid, tile, offset and limit, for
         * example, carry the same name everywhere they appear.
         */
        private static final String DEVICE_TYPE = "deviceType";
        private static final String CHANNEL = "channel";
        private static final String CLIENT_VERSION = "clientVersion";
        private static final String TILE = "tile";
        private static final String LIMIT = "limit";
        private static final String ID = "id";
        private static final String TAGId = "tagId";
        private static final String OFFSET = "offset";
        private static final String LOCATION = "location";
        private static final String REGION_ID = "regionId";
        private static final String THREAD_ID = "threadId";
        private static final String TYPE = "type";
        private static final String TARGET = "target";

        /**
         * Joins the host and path with plain concatenation: buildUrl("/tag") gives the host
         * followed by /tag. No slash is added or removed, so each path must supply its own.
         */
        public static String buildUrl(String api) {
            return API_HOST.concat(api);
        }

    }

}
