/*
 * Turns a push or stored-message URI about a thread or a comment into an Intent for
 * SubjectDetailActivity that carries the thread id, an optional region id and a map tile. Both
 * public methods parse the URI the same way: the host picks the resource, the query is split into
 * a key-value map, and validateParams decides whether that key set is usable before any value is
 * read. processPushMessage then either shows an in-app WarnToast on the current activity or posts
 * a system notification, while buildIntent only returns the intent. A URI whose syntax the URI
 * class rejects gives false or null.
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
import com.lorrarex.doraemon.api.model.response.NotificationMessagePost;
import com.lorrarex.doraemon.api.model.response.PushActionType;
import com.lorrarex.doraemon.api.model.response.PushMessageData;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.util.Config;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class ThreadPushUriProcessor {

	/**
	 * Protected, so only subclasses or classes in this package can create a processor.
	 */
	protected ThreadPushUriProcessor(){
		
	}
	/**
	 * Returns true once the alert has been shown as a toast or a notification. Returns false when
	 * the host is neither thread nor comment or when the parameters fail validation.
	 */
	public boolean processPushMessage(PushMessageData data,
			NotificationManager manager,Context context) {
		boolean ret = false;
		String uri = data.getUri();
		String content = data.getBody();
		
		Intent intent = new Intent();
			
		try {
			URI uriObj = new URI(uri);
			String resource = uriObj.getHost();
			if(!resource.equals("thread") && !resource.equals("comment"))
				return false;
			
			String query = uriObj.getQuery();
			String[] params = query.split("&");

            // Each pair is split on '=' and keyed by its name. A key that appears twice keeps its
            // last value, and the map's size is what validateParams checks.
            Map<String,String> map = new HashMap<String,String>();
            for (int i = 0; i < params.length; i++) {
                map.put(params[i].split("=")[0], params[i].split("=")[1]);
            }

            // Passing false refuses the two-key tile-and-zoom form here, so action is always
            // present when it is read below.
            if (!validateParams(map,resource,false))
                return false;

            ZoomType zoomType = ZoomType.zoomTypeValueOf(map.get("zoom"));
            String tile = map.get("tile");

            if(map.containsKey("region"))
                intent.putExtra("regionId", Long.parseLong(map.get("region")));

            // The tile value holds two numbers joined at the first underscore, e.g. "31.2_121.5"
            // gives 31.2 and 121.5 as the LatLong's two coordinates.
            LatLong latLong = new LatLong(Double.parseDouble(tile.substring(0,tile.indexOf("_"))),
                    Double.parseDouble(tile.substring(tile.indexOf("_")+1)));
            Tile tileObj = new Tile(latLong, zoomType);

            long id = 0;
            // A thread URI carries its id as the last path segment, e.g. "/x/42" gives 42. A
            // comment URI takes it from the threadId parameter.
            if (resource.equals("thread"))
                id = Long.parseLong(uriObj.getPath().substring(uriObj.getPath().lastIndexOf("/")+1));
            else
                id = Long.parseLong(map.get("threadId"));

            intent.putExtra("threadId", id);
            intent.putExtra("tile",tileObj);

            intent.setClass(context, SubjectDetailActivity.class);

            String text = "";
            int resId = R.drawable.tips_comment_icon;
            // The action is upper-cased before the PushActionType lookup. The text and icon depend
            // on both the action and whether the push is about a thread or a comment. For an
            // action with no case here, the text stays empty and the comment icon is kept.
            PushActionType actionType = PushActionType.valueOf(map.get("action").toUpperCase());
            switch (actionType){
                case UP:
                    if(resource.equals("thread")) {
                        text = context.getResources().getString(R.string.up_post_toast);
                        resId = R.drawable.tips_up_icon;
                    }else {
                        text = context.getResources().getString(R.string.up_comment_toast);
                        resId = R.drawable.tips_up_icon;
                    }
                    break;
                case COMMENT:
                    if(resource.equals("thread")) {
                        text = context.getResources().getString(R.string.comment_post_toast);
                        resId = R.drawable.tips_comment_icon;
                    }else {
                        text = context.getResources().getString(R.string.comment_participate_toast);
                        resId = R.drawable.tips_comment_icon;
                    }
                    break;
                case DOWN:
                    if(resource.equals("thread")) {
                        text = context.getResources().getString(R.string.step_post_toast);
                        resId = R.drawable.tips_down_icon;
                    }else {
                        text = context.getResources().getString(R.string.step_comment_toast);
                        resId = R.drawable.tips_down_icon;
                    }
                    break;
            }

            // When the application reports a current activity, the alert is shown inside it as a
            // toast carrying the intent. Otherwise a system notification is posted.
            Context baseContext = DoraemonApplication.getCurrentActivity();
            if (baseContext != null) {
                BaseActivity baseActivity = (BaseActivity) DoraemonApplication.getCurrentActivity();
                WarnToast.showToast(baseActivity,resId, text, content, intent, WarnToast.ToastType.PUSH);
                ret = true;
            } else {
                // The thread id, narrowed to int, serves as both the request code and the
                // notification id. A later push about the same thread therefore replaces the
                // earlier notification, and FLAG_UPDATE_CURRENT refreshes its intent extras.
                PendingIntent contentIntent = PendingIntent.getActivity(context, (int) id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new Notification();
                notification.icon = R.drawable.push_logo;
                // The sound is added only when Config enables it, and it points at a raw resource
                // inside this package.
                if(Config.isOpenSound())
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" +R.raw.swish_push_received);
                // An empty text, as for an action with no case above, falls back to the push
                // title.
                if(TextUtils.isEmpty(text))
                    text = data.getTitle();
                notification.tickerText = text;
                notification.setLatestEventInfo(context,text, content, contentIntent);

                manager.notify((int) id, notification);
                ret = true;
            }
		} catch (URISyntaxException e) {
			
		}
		return ret;
	}

	/**
	 * Builds the same detail intent from a stored notification message and also adds the post
	 * itself plus its commentByMe and isMine flags. Returns null when the host is not thread or
	 * comment, when the parameters fail validation, or when the URI does not parse.
	 */
	public Intent buildIntent(NotificationMessagePost messagePost,
			Context context) {
		Intent intent = null;
		String uri = messagePost.getUri();
		
		try {
			URI uriObj = new URI(uri);
			String resource = uriObj.getHost();
			if(!resource.equals("thread") && !resource.equals("comment"))
				return intent;
			
			String query = uriObj.getQuery();
			String[] params = query.split("&");

            Map<String,String> map = new HashMap<String,String>();
            for (int i = 0; i < params.length; i++) {
                map.put(params[i].split("=")[0], params[i].split("=")[1]);
            }

            // Passing true lets a thread URI with only tile and zoom through, since this path
            // never reads action.
            if (!validateParams(map,resource,true))
                return intent;

            intent = new Intent();

            ZoomType zoomType = ZoomType.zoomTypeValueOf(map.get("zoom"));
            String tile = map.get("tile");

            if(map.containsKey("region"))
                intent.putExtra("regionId", Long.parseLong(map.get("region")));

            LatLong latLong = new LatLong(Double.parseDouble(tile.substring(0,tile.indexOf("_"))),
                    Double.parseDouble(tile.substring(tile.indexOf("_")+1)));

            Tile tileObj = new Tile(latLong, zoomType);
			
			if(resource.equals("thread"))
				intent.putExtra("threadId", 
						Long.parseLong(uriObj.getPath().substring(uriObj.getPath().lastIndexOf("/")+1)));
			else
				intent.putExtra("threadId", Long.parseLong(map.get("threadId")));
			intent.putExtra("tile", tileObj);
            intent.putExtra("commentByMe", messagePost.getPost().isCommentByMe());
            intent.putExtra("isMine", messagePost.getPost().isMine());
			intent.putExtra("post", messagePost.getPost());
			intent.setClass(context, SubjectDetailActivity.class);
		} catch (URISyntaxException e) {
			
		}
		
		
		
		return intent;
	}

    /**
     * Accepts a key set by its size. Five keys need region, tile, zoom and action, plus commentId
     * for a thread or threadId for a comment. Four keys need region, tile, zoom and action, and
     * three need tile, zoom and action. Because a comment must also carry threadId, a comment URI
     * passes only in its five-key form; for example, a comment with just tile, zoom and action
     * fails.
     */
    private boolean validateParams(Map<String,String> params, String resource,boolean intoflag){
        boolean validate = false;
        if(resource.equals("thread") && params.size() == 5) {
            validate = params.containsKey("region") &&
                    params.containsKey("tile") &&
                    params.containsKey("zoom") &&
                    params.containsKey("action") &&
                    params.containsKey("commentId");
        } else if(resource.equals("comment") && params.size() == 5) {
            validate = params.containsKey("region") &&
                    params.containsKey("tile") &&
                    params.containsKey("zoom") &&
                    params.containsKey("action") &&
                    params.containsKey("threadId");
        } else if(params.size() == 4) {
            validate = params.containsKey("region") &&
                    params.containsKey("tile") &&
                    params.containsKey("zoom") &&
                    params.containsKey("action");
        } else if(params.size() == 3) {
            validate = params.containsKey("tile") &&
                    params.containsKey("zoom") &&
                    params.containsKey("action");
        } else {
            // tile and zoom alone are accepted only when building an intent for a thread, since a comment needs threadId
            return intoflag && params.size() == 2 && params.containsKey("tile") && params.containsKey("zoom")
                    && !resource.equals("comment");
        }

        if(resource.equals("comment"))
            validate = params.containsKey("threadId") ? validate : false;

        return validate;
    }
}
