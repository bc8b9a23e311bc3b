package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.SplashConfig;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * SplashConfig list request: parsing follows the given TypeToken; headers come from the shared DataClient
 * map.
 */
final class SplashConfigRequest extends GsonListRequest<SplashConfig> {
    SplashConfigRequest(int method, String url, TypeToken typeToken, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, typeToken, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return DataClient.headers;
    }
}
