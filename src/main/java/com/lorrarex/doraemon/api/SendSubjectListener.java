/*
 * Success callback for posting a subject: Volley's onResponse passes the parsed
 * SendSubjectResponse through deliverResponse to the caller's DataCallback.onSuccess unchanged.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.SendSubjectResponse;

/**
 * 对于发送Subject文章 请求的 回调 监听
 */
final class SendSubjectListener implements Response.Listener<SendSubjectResponse> {

    final DataCallback callback;

    SendSubjectListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse (SendSubjectResponse sendSubjectResponse) {
        deliverResponse(sendSubjectResponse);
    }

    public void deliverResponse (SendSubjectResponse sendSubjectResponse) {
        callback.onSuccess(sendSubjectResponse);
    }
}
