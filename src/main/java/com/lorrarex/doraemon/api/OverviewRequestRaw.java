/*
 * Request for one object of the given class, sending the shared DataClient.headers map with each
 * call. Because it uses raw types, the compiler does not check the listener's type against tClass.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;

import java.util.Map;

/**
 * 带有头的Http请求类,返回单个对象而不是List
 */
final class OverviewRequestRaw  extends GsonRequest {
    OverviewRequestRaw (int method, String url, Class tClass, Response.Listener listener, Response
            .ErrorListener errorListener) {
        super(method, url, tClass, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders () {
        return DataClient.headers;
    }
}
