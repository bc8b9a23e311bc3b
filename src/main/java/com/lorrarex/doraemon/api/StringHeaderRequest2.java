package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

final class StringHeaderRequest2 extends StringRequest {
    StringHeaderRequest2 (int method, String url, Response.Listener<String>
            listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Uses the shared DataClient.headers map directly, so changes to it affect every later request
     * of this kind.
     */
    @Override
    public Map<String, String> getHeaders () {
        return DataClient.headers;
    }
}
