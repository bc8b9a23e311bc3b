package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Score;

/**
 * Hands the callback only the new score value; an empty reply reaches it as null.
 */
final class PostScoreListener implements Response.Listener<Score> {
    final DataCallback callback;

    PostScoreListener(DataCallback dataCallback) {
        callback = dataCallback;
    }

    @Override
    public void onResponse(Score score) {
        deliverScore(score);
    }

    public void deliverScore(Score score) {
        callback.onSuccess(score != null ? Integer.valueOf(score.getScore()) : null);
    }
}
