/*
 * List request that sends the headers in the shared DataClient.headers map with every call, while
 * GsonListRequest and the given TypeToken decide how the reply becomes a list.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 带有头的List<T> 请求
 */
final class HeaderListRequest extends GsonListRequest {
    HeaderListRequest(int method, String url, TypeToken typeToken, Response.Listener listener, Response.ErrorListener
            errorListener) {
        super(method, url, typeToken, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return DataClient.headers;
    }
}
