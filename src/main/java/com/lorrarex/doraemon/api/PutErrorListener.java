/*
 * Error callback for requests reported through a PutCallback: each VolleyError becomes a
 * FailResponse passed to PutCallback.onFailure.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

/**
 * 处理请求出现的错误
 */
final class PutErrorListener  implements Response.ErrorListener {

    final PutCallback callback;

    PutErrorListener (PutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse (VolleyError error) {
        callback.onFailure(new FailResponse(error));
    }
}
