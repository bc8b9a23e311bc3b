/*
 * Receives a parsed NotificationMessage and passes it unchanged to the callback's onSuccess
 * through deliverNotificationMessage; the callback must not be null, as it is called without a
 * check.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.NotificationMessage;

final class MessageListener implements Response.Listener<NotificationMessage> {
        final DataCallback callback;

        MessageListener(DataCallback dataCallback) {
            callback = dataCallback;
        }

        @Override
        public void onResponse(NotificationMessage notificationMessage) {
            deliverNotificationMessage(notificationMessage);
        }

        public void deliverNotificationMessage(NotificationMessage notificationMessage) {
            callback.onSuccess(notificationMessage);
        }
    }
