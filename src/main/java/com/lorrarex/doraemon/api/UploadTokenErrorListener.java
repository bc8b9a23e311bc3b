/*
 * Error callback for fetching the upload token: each VolleyError is wrapped in a FailResponse and
 * given to the caller's DataCallback.onFailure.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

/**
 * 从DoraemonServer获取Qiniu Token 请求产生了 错误的处理
 */
final class UploadTokenErrorListener implements Response.ErrorListener {

    final DataCallback callback;

    UploadTokenErrorListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse (VolleyError error) {
        callback.onFailure(new FailResponse(error));
    }
}
