/*
 * Success callback for the score request: the parsed ScoreResponse goes from onResponse through
 * deliverScore to the caller's DataCallback.onSuccess unchanged.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.ScoreResponse;

final class ScoreListener  implements Response.Listener<ScoreResponse> {

    final DataCallback callback;

    ScoreListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse (ScoreResponse scoreResponse) {
        deliverScore(scoreResponse);
    }

    public void deliverScore (ScoreResponse scoreResponse)
    {
        callback.onSuccess(scoreResponse);
    }
}
