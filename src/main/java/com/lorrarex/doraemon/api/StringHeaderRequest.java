/*
 * Plain string request that differs from StringRequest only by sending the shared
 * DataClient.headers map; the reply text reaches the listener unparsed.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * 带有头的String的Http请求类
 */
final class StringHeaderRequest extends StringRequest {

    StringHeaderRequest (int method, String url, Response.Listener<String>
            listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders () {
        return DataClient.headers;
    }
}
