/*
 * Request for one ThreadChat object: it sends the shared DataClient.headers map with each call,
 * and GsonRequest parses the reply with the given class.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.ThreadChat;

import java.util.Map;

/**
 * 带有头的的Http请求类
 */
final class ThreadChatRequest extends GsonRequest<ThreadChat> {
    ThreadChatRequest (int method, String url, Class<ThreadChat> tClass, Response.Listener<ThreadChat>
            listener, Response.ErrorListener errorListener) {
        super(method, url, tClass, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders () {
        return DataClient.headers;
    }
}
