/*
 * Builds Umeng analytics events through MobclickAgent.onEvent, each with a fixed event id and an
 * attribute map taken from the arguments. Square and topic views are tagged local or foreign by
 * comparing the sticky GetCurrentLocationEvent on the default EventBus with the viewed region or
 * tile; both methods use the same rules.
 */
package com.lorrarex.doraemon.util;

import android.text.TextUtils;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.api.model.request.ScoreType;
import com.lorrarex.doraemon.api.model.response.MediaType;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.cache.RegionMemoryStorage;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class UmengUtil {

    /**
     * eventID is passed through as the Umeng event id, with a single "reason" attribute.
     */
    public static void trackEventWithReason(String eventID, String reason) {
        HashMap<String, String> reasonMap = new HashMap<>();
        reasonMap.put("reason", reason);
        MobclickAgent.onEvent(DoraemonApplication.getContext(), eventID, reasonMap);
    }

    /**
     * mediaType is compared with the string form of MediaType.PIC or MediaType.VIDEO. A null or
     * empty value is recorded as "text". Any other non-empty value leaves topic_media_type out of
     * the map entirely.
     */
    public static void trackSendTopic(String topicType, String mediaType, boolean success) {
        HashMap<String, String> reasonMap = new HashMap<>();
        reasonMap.put("topic_type", topicType);
        if(!TextUtils.isEmpty(mediaType)) {
            if(mediaType.equals(String.valueOf(MediaType.PIC))) {
                reasonMap.put("topic_media_type", "pic");
            } else if(mediaType.equals(String.valueOf(MediaType.VIDEO))) {
                reasonMap.put("topic_media_type", "video");
            }
        } else {
            reasonMap.put("topic_media_type", "text");
        }

        if(success) {
            reasonMap.put("topic_send_succ", "success");
        } else {
            reasonMap.put("topic_send_succ", "failed");
        }
        MobclickAgent.onEvent(DoraemonApplication.getContext(), "send_topic", reasonMap);
    }

    /**
     * 主页view 广场事件统计
     *
     */
    public static void trackSquareView(Tile currentTile, long regionId) {
        // With no location known yet, the view counts as local. With a positive regionId, region
        // membership decides. Otherwise the view is local only if no overview covers the user's
        // location and that location lies in the same tile as currentTile at its zoom. currentTile
        // is dereferenced only in that last branch.
        GetCurrentLocationEvent event = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        if(event != null) {
            if(regionId > 0) {
                if(!RegionMemoryStorage.getInstance().isInRegion(event.getCurrentLocation(), regionId)) {
                    MobclickAgent.onEvent(DoraemonApplication.getContext(), "square_view_foreign");
                }else {
                    MobclickAgent.onEvent(DoraemonApplication.getContext(), "square_view_local");

                }
            }else {
                if(!RegionMemoryStorage.getInstance().hasOverviewAt(event.getCurrentLocation()) &&
                        MapUtils.isInSameTile(event.getCurrentLocation(),
                                currentTile.getLatLong(),
                                currentTile.getZoomType())) {
                    MobclickAgent.onEvent(DoraemonApplication.getContext(), "square_view_local");

                }else {
                    MobclickAgent.onEvent(DoraemonApplication.getContext(), "square_view_foreign");
                }
            }
        }else {
            MobclickAgent.onEvent(DoraemonApplication.getContext(), "square_view_local");
        }
    }

    /**
     * 主页view 消息事件统计
     *
     */
    public static void trackTopicView(Tile currentTile, long regionId , Post post, Meta meta) {
        // The topic counts as "tag" when meta is non-null and has tags. Only the first media entry
        // decides pic or video; an unknown type or no media gives "text".
        HashMap<String, String> map = new HashMap<>();
        GetCurrentLocationEvent event = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        if(meta == null || meta.getTags().isEmpty()) {
            map.put("topic_type", "common");
        }else {
            map.put("topic_type", "tag");
        }
        String mediaType  = "";
        if(post != null && !post.getMedias().isEmpty()) {
            if(post.getMedias().get(0).getMediaType() == MediaType.PIC) {
                mediaType = "pic";
            }else if(post.getMedias().get(0).getMediaType() == MediaType.VIDEO) {
                mediaType = "video";
            }else {
                mediaType = "text";
            }
        }else {
            mediaType = "text";
        }
        map.put("topic_media_type", mediaType);
        // Same local/foreign rules as trackSquareView, recorded as the view_topic attribute rather
        // than as separate events.
        if(event != null) {
            if(regionId > 0) {
                if(!RegionMemoryStorage.getInstance().isInRegion(event.getCurrentLocation(), regionId)) {
                    map.put("view_topic", "foreign");
                }else {
                    map.put("view_topic", "local");
                }
            }else {
                if(!RegionMemoryStorage.getInstance().hasOverviewAt(event.getCurrentLocation()) &&
                        MapUtils.isInSameTile(event.getCurrentLocation(),
                                currentTile.getLatLong(),
                                currentTile.getZoomType())) {
                    map.put("view_topic", "local");
                }else {
                    map.put("view_topic", "foreign");
                }
            }
        }else {
            map.put("view_topic", "local");
        }
        MobclickAgent.onEvent(DoraemonApplication.getContext(),"view_topic", map);
    }

    /**
     * 添加积分与拿走积分时的统计
     *
     * */
    public static void trackScore(ScoreType type, String bluetoothId, String reason) {
        // Only TOPIC_UP is recorded, with bluetoothId used as the event id; every other type, and
        // null, sends nothing.
        if(type != null && type.equals(ScoreType.TOPIC_UP)) {
            trackEventWithReason(bluetoothId, reason);
        }

    }

    /**
     * Same call as trackEventWithReason.
     */
    public static void trackEvent(String eventName, String reason) {
        trackEventWithReason(eventName, reason);
    }

}
