package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.OnlineConfig;

/**
 * Forwards the parsed OnlineConfig to the callback; the callback must not be null.
 */
final class OnlineConfigListener implements Response.Listener<OnlineConfig> {
    final DataCallback callback;

    OnlineConfigListener(DataCallback dataCallback) {
        callback = dataCallback;
    }

    @Override
    public void onResponse(OnlineConfig onlineConfig) {
        deliverOnlineConfig(onlineConfig);
    }

    public void deliverOnlineConfig(OnlineConfig onlineConfig) {
        callback.onSuccess(onlineConfig);
    }
}
