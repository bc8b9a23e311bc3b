/*
 * Parses the message as ThreadPushMessageData, rejects hosts other than thread and comment, splits
 * the query into a map and validates it with isThreadUri. It then builds an Intent carrying
 * threadId, tile, regionId and tagId extras. A message summary, if present, is posted as a sticky
 * EventBus event before anything is shown. Whether a toast or a notification appears depends on
 * DoraemonApplication.getCurrentActivity. Returns true once shown, which ends dispatch.
 */
package com.lorrarex.doraemon.receiver.process;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.SubjectDetailActivity;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.PushActionType;
import com.lorrarex.doraemon.api.model.response.ThreadPushMessageData;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.MessageSummaryEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.util.Config;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles lorrarex thread and comment URIs. It opens SubjectDetailActivity through an in-app toast
 * or a system notification.
 */
public class ThreadDetailPushUriProcessor implements PushUriProcessor {

    @Override
    public boolean process(String messageString, Context context) throws URISyntaxException {
        ThreadPushMessageData threadPushMessageData = new Gson().fromJson(messageString, ThreadPushMessageData.class);
        String uriString = threadPushMessageData.getUri();
        String content = threadPushMessageData.getBody();
        Intent intent = new Intent();

        URI uri = new URI(uriString);
        String scheme = uri.getScheme();
        String host = uri.getHost();

        // A URI without an authority has a null host and throws here. The host check is
        // case-sensitive, unlike the scheme check in isThreadUri.
        if(!host.equals("thread") && !host.equals("comment")){
            return false;
        }

            String query = uri.getQuery();
            // A missing query throws on null, and a parameter without "=" throws on index 1; the
            // controller catches both. For "a=b=c" only "b" is kept, and a repeated key keeps its
            // last value.
            String[] parameters = query.split("&");
            Map<String, String> map = new HashMap<>();
            for(int i = 0; i< parameters.length; i++){
                map.put(parameters[i].split("=")[0], parameters[i].split("=")[1]);
            }

            if(!isThreadUri(scheme, host, map)){
                return false;
            }

            // Sticky, so the summary is kept and handed to subscribers that register after this
            // post.
            if (threadPushMessageData.getMessageSummary() != null) {
                EventBus.getDefault().postSticky(new MessageSummaryEvent(threadPushMessageData.getMessageSummary()));
            }

            ZoomType zoom = ZoomType.zoomTypeValueOf(map.get("zoom"));
            String tileString = map.get("tile");
            // regionId must parse as a long, or the whole message is dropped by the controller's
            // catch.
            if (map.containsKey("regionId")) {
                intent.putExtra("regionId", Long.parseLong(map.get("regionId")));
            }
            // tile must look like "<lat>_<long>", so "31.2_121.4" gives LatLong(31.2, 121.4). One
            // without "_" throws. A tag thread's URI may have no tile; the page then has none.
            Tile tile = null;
            if (tileString != null) {
                LatLong latLong = new LatLong(
                        Double.parseDouble(tileString.substring(0, tileString.indexOf("_"))),
                        Double.parseDouble(tileString.substring(tileString.indexOf("_") + 1)));
                tile = new Tile(latLong, zoom);
            }

            // For thread URIs the id is the last path segment, so /thread/42 gives 42. For comment
            // URIs it comes from threadId.
            long id = host.equals("thread") ?
                    Long.parseLong(uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1))
                    : Long.parseLong(map.get("threadId"));
            if(!TextUtils.isEmpty(map.get("tagId"))) {
                intent.putExtra("tagId", Long.parseLong(map.get("tagId")));
            }
            intent.putExtra("threadId", id);
            intent.putExtra("tile", tile);
            intent.setClass(context, SubjectDetailActivity.class);

            // A missing action counts as COMMENT. A given one is upper-cased before valueOf, so
            // "up" maps to UP, and an unknown name throws IllegalArgumentException.
            int imageId;
            //找到相应消息的image
            PushActionType pushActionType = map.containsKey("action")
                    ? PushActionType.valueOf(map.get("action").toUpperCase()) : PushActionType.COMMENT;
            // Both hosts map actions to the same images: UP gives tip_up, DOWN gives tip_down, and
            // any other action gives the comment icon.
            if (host.equals("thread")) {
                switch (pushActionType) {
                    case UP:
                        imageId = R.drawable.tip_up;
                        break;
                    case DOWN:
                        imageId = R.drawable.tip_down;
                        break;
                    case COMMENT:
                        imageId = R.drawable.tips_comment_icon;
                        break;
                    default:
                        imageId = R.drawable.tips_comment_icon;
                }
            } else {
                switch (pushActionType) {
                    case UP:
                        imageId = R.drawable.tip_up;
                        break;
                    case DOWN:
                        imageId = R.drawable.tip_down;
                        break;
                    case COMMENT:
                        imageId = R.drawable.tips_comment_icon;
                        break;
                    default:
                        imageId = R.drawable.tips_comment_icon;
                }
            }


            String title = threadPushMessageData.getTitle();
            //如果当前处于某页, 则显示toast, 否则显示icon
            if (DoraemonApplication.getCurrentActivity() != null) {
                // The current activity must be a BaseActivity, or this cast throws and nothing is
                // shown.
                WarnToast.showToast((BaseActivity) DoraemonApplication.getCurrentActivity(), imageId, title, content, intent, WarnToast.ToastType.PUSH);
            } else {
                title = TextUtils.isEmpty(title) ? threadPushMessageData.getTitle() : title;
                // The thread id, cast to int, is both the request code and the notification id.
                // Each thread gets its own notification, and a newer push for that thread replaces
                // it. Ids past the int range wrap: 4294967338 becomes 42.
                PendingIntent contentIntent = PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new Notification();
                notification.icon = R.drawable.ic_launcher;
                // Same sound rule as the other processors: setting on and message not quiet.
                if (Config.isOpenSound() && !threadPushMessageData.isQuiet()) {
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName()
                            + "/" + R.raw.laughter);
                }
                notification.tickerText = title;
                notification.setLatestEventInfo(context, title, content, contentIntent);
                notificationManager.notify((int) id, notification);
            }

        // True on both the toast and the notification path, so no later processor runs.
        return true;
    }

    /**
     * Branches are tried in order. The last two ignore the host, so any lorrarex URI with tile,
     * zoom and action passes. The thread branch with tagId needs none of those.
     */
    private static boolean isThreadUri(String scheme, String host, Map<String, String> map) {
        if ("lorrarex".equalsIgnoreCase(scheme)) {
            if (host.equals("thread") && map.containsKey("tagId")) {
                return true;
            } else if (host.equals("thread") && map.containsKey("regionId") && map.containsKey("tile")
                    && map.containsKey("zoom") && map.containsKey("action")
                    && map.containsKey("commentId")) {
                return true;
            } else if (host.equals("comment") && map.containsKey("regionId") && map.containsKey("tile")
                    && map.containsKey("zoom") && map.containsKey("action")
                    && map.containsKey("threadId")) {
                return true;
            } else if (map.containsKey("regionId") && map.containsKey("tile")
                    && map.containsKey("zoom") && map.containsKey("action")) {
                return true;
            } else if (map.containsKey("tile") && map.containsKey("zoom")
                    && map.containsKey("action")) {
                return true;
            }
        }
        return false;
    }

}
