/*
 * Volley request whose reply GsonListRequest parses by the given TypeToken, such as
 * GeoOverviewTypeToken for List<Overview>; getHeaders returns the shared DataClient.headers map on
 * every send.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class GeoOverviewRequest extends GsonListRequest {
        GeoOverviewRequest(int method, String url, TypeToken typeToken, Response.Listener listener, Response.ErrorListener errorListener) {
            super(method, url, typeToken, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() {
            return DataClient.headers;
        }
    }
