/*
 * Volley error callback for the area-name request: it wraps each VolleyError in a FailResponse and
 * hands it to the caller's DataCallback.onFailure.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

/**
 * 获取Area 名字 请求产生了 错误的处理
 */
final class AreaNameErrorListener implements Response.ErrorListener {

    final DataCallback callback;

    AreaNameErrorListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse (VolleyError error) {
        callback.onFailure(new FailResponse(error));
    }
}
