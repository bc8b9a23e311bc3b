/*
 * Tells the user that a failed post has expired and links to where it was posted. The PostSubject
 * extra supplies a tile JSON and a region id, which DataUtils turns into a view URL. The tag id
 * chooses between the region news screen and the tag detail screen. The note quotes the post's
 * text or uses a fixed line for media posts. It appears as an in-app WarnToast when an activity is
 * current, otherwise as a system notification.
 */
package com.lorrarex.doraemon.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.TagDetailActivity;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.db.greendao.PostSubject;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.DataUtils;
import com.google.gson.Gson;

/**
 * 发送的消息过期提示
 */
public class SendFailedMessageExpireBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra key must match the one used by the sender of this broadcast.
        PostSubject subject = (PostSubject) intent.getSerializableExtra("extra_post_subject_with_state");
        Gson gson = new Gson();
        Tile tile = gson.fromJson(subject.getTile(), Tile.class);
        String url = DataUtils.buildTileUrl(tile, subject.getRegionId());
        Intent viewIntent = new Intent();
        // A tag id of zero or less is treated as no tag, so the region screen opens. Otherwise the
        // tag screen opens and also receives tag_id.
        if (subject.getTagId() <= 0) {
            viewIntent.setClass(context, RegionNewsActivity.class);
        } else {
            viewIntent.setClass(context, TagDetailActivity.class);
            viewIntent.putExtra("tag_id", subject.getTagId());
        }
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(url));
        String message;
        // An empty media URI marks a text post. Text longer than six characters is cut, so
        // "abcdefgh" is inserted as "abcdef...".
        if (TextUtils.isEmpty(subject.getMediaUri())) {
            if (subject.getText().length() <= 6) {
                message = String.format(context.getString(R.string.text_message_expire_note), subject.getText());
            } else {
                message = String.format(context.getString(R.string.text_message_expire_note), new StringBuilder(subject.getText().substring(0, 6)).append("..."));
            }
        } else {
            message = context.getString(R.string.image_message_expire_note);
        }
        //消息提示
        if (DoraemonApplication.getCurrentActivity() != null) {
            WarnToast.showToast((BaseActivity) DoraemonApplication.getCurrentActivity(),
                    R.drawable.postfailed_tip, message, "", viewIntent, WarnToast.ToastType.EXPIRE);
        } else {
            // Request code and notification id are both 10025, so a newer expiry notice replaces
            // the shown one instead of stacking. FLAG_UPDATE_CURRENT refreshes the extras of a
            // matching existing PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 10025, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification note = new Notification();
            note.icon = R.drawable.ic_launcher;
            // Sound plays only when it is enabled in Config. The URI points at the raw sound
            // resource in this package.
            if (Config.isOpenSound()) {
                note.sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.intive);
            }
            note.tickerText = message;
            // The same message is used as both the title and the body text.
            note.setLatestEventInfo(context, message, message, pendingIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(10025, note);
        }
    }
}
