/*
 * Success callback for string responses on requests that report through a PutCallback.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;

/**
 * 处理返回的请求正确的 String字符串
 */
final class PutStringListener  implements Response.Listener<String>{

    final PutCallback callback;

    PutStringListener (PutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse (String s) {
        deliverPut(s);
    }

    /**
     * The response text is dropped, so the caller learns only that the request succeeded, through
     * onSuccess with no arguments.
     */
    public void deliverPut (String s) {
        callback.onSuccess();
    }
}
