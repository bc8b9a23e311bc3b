/*
 * Success callback for fetching the upload token: the parsed UploadMediaToken passes through
 * deliverToken to the caller's DataCallback.onSuccess, which for a MediaUploadCallback starts the
 * file upload.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.UploadMediaToken;

/**
 * 从DoraemonServer获取Qiniu Token 请求的 回调 监听
 */
final class UploadTokenListener implements Response.Listener<UploadMediaToken> {

    final DataCallback callback;

    UploadTokenListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse (UploadMediaToken uploadMediaToken) {
        deliverToken(uploadMediaToken);
    }

    public void deliverToken (UploadMediaToken uploadMediaToken) {
        callback.onSuccess(uploadMediaToken);
    }
}
