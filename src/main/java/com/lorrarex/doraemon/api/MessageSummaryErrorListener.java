/*
 * Error callback for the message-summary request: it wraps each VolleyError in a FailResponse and
 * passes it to the caller's DataCallback.onFailure.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

/**
 * 对于 MessageSummary 地址  请求产生了 错误的处理
 */
final class MessageSummaryErrorListener implements Response.ErrorListener {

    final DataCallback callback;

    MessageSummaryErrorListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse (VolleyError error) {
        callback.onFailure(new FailResponse(error));
    }
}
