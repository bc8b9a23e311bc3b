package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.SplashConfig;

import java.util.List;

/**
 * Passes the parsed splash config list to the callback unchanged; the callback must not be null.
 */
final class SplashConfigListener implements Response.Listener<List<SplashConfig>> {
    final DataCallback callback;

    SplashConfigListener(DataCallback dataCallback) {
        callback = dataCallback;
    }

    @Override
    public void onResponse(List<SplashConfig> list) {
        deliverSplashConfigs(list);
    }

    public void deliverSplashConfigs(List<SplashConfig> list) {
        callback.onSuccess(list);
    }
}
