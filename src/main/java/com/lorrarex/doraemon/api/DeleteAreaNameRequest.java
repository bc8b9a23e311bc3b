package com.lorrarex.doraemon.api;

import com.android.volley.Response;

import java.util.Map;

/**
 * Removes a tile's naming; udid and tile travel in the URL, and the reply is parsed as the Class
 * passed in.
 */
final class DeleteAreaNameRequest<T> extends GsonRequest<T> {
    DeleteAreaNameRequest(int method, String url, Class<T> tClass, Response.Listener<T> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, tClass, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return DataClient.headers;
    }
}
