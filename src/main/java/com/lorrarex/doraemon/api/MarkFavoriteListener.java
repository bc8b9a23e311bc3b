/*
 * Success callback for the favorite-marking request: Volley calls onResponse with the parsed
 * MarkFavoriteResponse, which goes through deliverFavorite to the caller's DataCallback.onSuccess
 * without change.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.MarkFavoriteResponse;

/**
 * 对于  点赞 请求的 回调 监听
 */
final class MarkFavoriteListener implements Response.Listener<MarkFavoriteResponse> {

    final DataCallback callback;

    MarkFavoriteListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse (MarkFavoriteResponse markFavoriteResponse) {
        deliverFavorite(markFavoriteResponse);
    }

    public void deliverFavorite (MarkFavoriteResponse markFavoriteResponse) {
        callback.onSuccess(markFavoriteResponse);
    }
}
