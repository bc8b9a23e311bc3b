/*
 * Request for a single MessageSummary object: it adds the shared DataClient.headers map to each
 * call, and GsonRequest parses the reply with the given class.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.MessageSummary;

import java.util.Map;

/**
 * 带有头的的Http请求类
 */
final class MessageSummaryRequest extends GsonRequest<MessageSummary> {


    MessageSummaryRequest (int method, String url, Class<MessageSummary> tClass, Response.Listener<MessageSummary>
            listener, Response.ErrorListener errorListener) {
        super(method, url, tClass, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders () {
        return DataClient.headers;
    }
}
