/*
 * Success callback for the message-summary request: Volley's onResponse hands the parsed
 * MessageSummary to deliverSummary, which forwards it unchanged to the caller's
 * DataCallback.onSuccess.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.MessageSummary;

/**
 * 对于 MessageSummary 地址 请求的 回调 监听
 */
final class MessageSummaryListener implements Response.Listener<MessageSummary> {

    final DataCallback callback;

    MessageSummaryListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse (MessageSummary messageSummary) {
        deliverSummary(messageSummary);
    }

    public void deliverSummary (MessageSummary messageSummary) {
        callback.onSuccess(messageSummary);
    }
}
