/*
 * Error callback for loading settings: each VolleyError is wrapped in a FailResponse and passed to
 * the caller's DataCallback.onFailure.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

/**
 * 获取Settings 出现问题 根据这个返回 自己写的 FailResponse 网路返回失败类
 */
final class SettingsErrorListener implements Response.ErrorListener {

    final DataCallback callback;

    SettingsErrorListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse (VolleyError error) {
        callback.onFailure(new FailResponse(error));
    }
}
