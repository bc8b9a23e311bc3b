package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Score;

/**
 * Forwards the parsed Score (profile) to the callback; the callback must not be null.
 */
final class ProfileListener implements Response.Listener<Score> {
    final DataCallback callback;

    ProfileListener(DataCallback dataCallback) {
        callback = dataCallback;
    }

    @Override
    public void onResponse(Score score) {
        deliverScore(score);
    }

    public void deliverScore(Score score) {
        callback.onSuccess(score);
    }
}
