package com.lorrarex.doraemon.api;

import com.android.volley.Response;

import java.util.Map;

/**
 * Raw GsonRequest: the parsed type is whatever Class the caller passes in.
 */
final class MessagesRequest extends GsonRequest {
        MessagesRequest(int i, String str, Class cls, Response.Listener listener, Response.ErrorListener errorListener) {
            super(i, str, cls, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() {
            return DataClient.headers;
        }
    }
