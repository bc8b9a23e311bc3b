package com.lorrarex.doraemon.receiver.process;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.NotificationActivity;
import com.lorrarex.doraemon.api.model.response.PushMessageData;
import com.lorrarex.doraemon.util.Config;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;

public class MessageCenterPushUriProcessor implements PushUriProcessor {


    @Override
    public boolean process(String messageString, Context context) throws URISyntaxException {
        PushMessageData pushMessageData = new Gson().fromJson(messageString, PushMessageData.class);
        URI uri = new URI(pushMessageData.getUri());
        String scheme = uri.getScheme();
        String host = uri.getHost();

        if (!isMessageCenterUri(scheme, host)) {
            return false;
        }

        String content = pushMessageData.getBody();
        String title = pushMessageData.getTitle();

        Intent intent = new Intent();
        intent.setClass(context, NotificationActivity.class);
        // Request code and notification id 10023 are also used by StartAppPushUriProcessor. A new
        // message from either processor therefore replaces the notification the other one posted.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 10023, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        // Sound plays only when the app-wide sound setting is on and the message is not marked
        // quiet. It is the raw laughter resource, addressed through an android.resource URI built
        // from the package name.
        if (Config.isOpenSound() && !pushMessageData.isQuiet()) {
            notification.sound = Uri.parse("android.resource://" + context.getPackageName()
                    + "/" + R.raw.laughter);
        }
        notification.tickerText = title;
        notification.setLatestEventInfo(context, title, content, contentIntent);
        notificationManager.notify(10023, notification);

        return true;
    }

    private static boolean isMessageCenterUri(String scheme, String host) {
        if ("lorrarex".equalsIgnoreCase(scheme) && "messagecenter".equalsIgnoreCase(host)) {
            return true;
        }
        return false;
    }

}
