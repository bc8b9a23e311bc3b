package com.lorrarex.doraemon.receiver.process;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.api.model.response.PushMessageData;
import com.lorrarex.doraemon.util.Config;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;

public class TilePushUriProcessor implements PushUriProcessor {

    @Override
    public boolean process(String messageString, Context context) throws URISyntaxException {
        PushMessageData pushMessageData = new Gson().fromJson(messageString, PushMessageData.class);
        URI uri = new URI(pushMessageData.getUri());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();

        if (!isTileUri(scheme, host, path)) {
            return false;
        }

        Intent intent = new Intent(context, RegionNewsActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The original URI string is passed on whole, query parameters included, instead of being
        // broken into extras.
        intent.setData(Uri.parse(pushMessageData.getUri()));
        // Request code 10024 matches the notification id below. With FLAG_UPDATE_CURRENT, a later
        // tile push updates this pending intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                10024,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        // Sound needs the user setting on and the message not marked quiet.
        if (Config.isOpenSound() && !pushMessageData.isQuiet()) {
            notification.sound = Uri.parse("android.resource://" + context.getPackageName()
                    + "/" + R.raw.laughter);
        }
        // The same title is the ticker text and the notification title, next to the body text.
        notification.tickerText = pushMessageData.getTitle();
        notification.setLatestEventInfo(context,
                pushMessageData.getTitle(),
                pushMessageData.getBody(), contentIntent);
        notificationManager.notify(10024, notification);

        return true;
    }

    private static boolean isTileUri(String scheme, String host, String path) {
        if ("lorrarex".equalsIgnoreCase(scheme)
                && "tile".equalsIgnoreCase(host) && "/".equalsIgnoreCase(path)) {
            return true;
        }
        return false;
    }

}
