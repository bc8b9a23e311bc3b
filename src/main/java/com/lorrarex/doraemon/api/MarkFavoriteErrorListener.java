/*
 * Error callback for the favorite-marking request: each VolleyError is wrapped in a FailResponse
 * and passed to the caller's DataCallback.onFailure.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

/**
 * 对于  点赞地址  请求产生了 错误的处理
 */
final class MarkFavoriteErrorListener implements Response.ErrorListener {

    final DataCallback callback;

    MarkFavoriteErrorListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse (VolleyError error) {
        callback.onFailure(new FailResponse(error));
    }
}
