package com.lorrarex.doraemon.api;

import com.android.volley.Response;

import java.util.Map;

/**
 * Request for a random hot tile that sends the shared DataClient headers; the Class passed in
 * decides how the reply is parsed.
 */
final class RandomHotTileRequest extends GsonRequest {
        RandomHotTileRequest(int method, String url, Class clazz, Response.Listener listener, Response.ErrorListener errorListener) {
            super(method, url, clazz, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() {
            // Returns the shared map itself, not a copy.
            return DataClient.headers;
        }
    }
