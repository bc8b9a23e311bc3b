/*
 * Handles broadcasts from the push SDK, where an action code in the extras picks one of two
 * branches. A message payload is decoded to a string and dispatched only when push is enabled in
 * Config. A client id is saved to Config and registered with the server. After each failure,
 * registration is retried every 15 seconds on the main thread until it succeeds.
 */
package com.lorrarex.doraemon.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.PutCallback;
import com.lorrarex.doraemon.api.model.request.RegisterRequest;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.receiver.process.PushUriProcessController;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

public class GetuiPushReceiver extends BroadcastReceiver {
    private String clientId;
    /**
     * Bound to the main looper, so delayed retries run on the main thread no matter which thread
     * handled the failure.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) DoraemonApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {
            // message payload
            case 10001: {
                byte[] payload = bundle.getByteArray("payload");
                Log.d("push","push:" + new String(payload));
                // The bytes are decoded with the platform default charset.
                String jsonMsg = new String(payload);
                handlePayload(jsonMsg, context);
            }
            break;
            // client id
            case 10002: {
                clientId = bundle.getString("clientid");
                Config.setPushClientId(clientId);
                registerClient();
                // send client id to server.
            }
            break;
        }
    }

    final void registerClient() {
        synchronized (this) {
            // The request reads the clientId field when it is built, so a retry that runs after a
            // newer id has arrived registers the newer id.
            RegisterRequest registerRequest = new RegisterRequest(UDIDUtils.getUDID(), SystemUtils.getOsVersion(), SystemUtils.getFullVersion(DoraemonApplication.getInstance()), clientId);
            DataClient.registerUser(registerRequest, new PutCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(FailResponse response) {
                    // There is no limit on attempts: every failure schedules another registration.
                    scheduleRetry();
                }
            });
        }
    }

    final void scheduleRetry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerClient();
            }
        }, 1000 * 15);
    }

    private void handlePayload(String jsonMsg, Context context) {
        // When push is turned off in Config, payloads are dropped without notice.
        if(Config.isPush()){
            PushUriProcessController.dispatch(jsonMsg,context);
        }
    }

}
