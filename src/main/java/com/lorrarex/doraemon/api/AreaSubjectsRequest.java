/*
 * Volley request whose reply GsonRequest parses into the Class passed in, typed here as Subjects;
 * getHeaders returns the shared DataClient.headers map, so every send carries the same headers.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Subjects;

import java.util.Map;

final class AreaSubjectsRequest extends GsonRequest<Subjects> {
        AreaSubjectsRequest(int method, String url, Class clazz, Response.Listener listener, Response.ErrorListener errorListener) {
            super(method, url, clazz, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() {
            return DataClient.headers;
        }
    }
