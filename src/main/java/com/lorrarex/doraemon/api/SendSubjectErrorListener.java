/*
 * Error callback for posting a subject: each VolleyError is wrapped in a FailResponse and handed
 * to the caller's DataCallback.onFailure.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

/**
 * 对于发送Subject文章 请求产生了 错误的处理
 */
final class SendSubjectErrorListener implements Response.ErrorListener {

    final DataCallback callback;

    SendSubjectErrorListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse (VolleyError error) {
        callback.onFailure(new FailResponse(error));
    }
}
